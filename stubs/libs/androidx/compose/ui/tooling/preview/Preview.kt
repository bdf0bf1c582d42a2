// Stand-in for Compose's ui-tooling-preview, which no registry serves here: the @Preview annotation that the IDE reads
// to render a composable at design time. Nothing reads it at run time.
package androidx.compose.ui.tooling.preview

@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.ANNOTATION_CLASS)
annotation class Preview(
    val showBackground: Boolean = false,
    val device: String = "",
)
