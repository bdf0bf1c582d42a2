package com.obnelia.launcher.ui.home.slidelayout

/**
 * Checks a [SlideCanvasDocument] as a *document*, before anything is drawn.
 *
 * A document can be wrong in ways the composer would quietly paper over:
 * repeated elements, elements lying across each other or off the grid,
 * settings that are ignored. This is the layer that reports them.
 */
object SlideCanvasValidator {
    /**
     * All issues in the document.
     *
     * [metrics] is optional because some checks need the screen: whether an
     * element stays on the canvas and whether two elements overlap depend on
     * it. Grid-level checks run without it.
     */
    fun validate(
        document: SlideCanvasDocument,
        metrics: SlideCanvasMetrics? = null,
    ): List<SlideCanvasIssue> = buildList {
        val elements = document.elements
        // An empty document is an error, but the other checks still run; on an empty list they add
        // nothing, so only a shadow issue can join it.
        if (elements.isEmpty()) {
            add(
                SlideCanvasIssue(
                    code = SlideCanvasIssueCode.NothingToRender,
                    severity = SlideCanvasIssue.Severity.Error,
                    message = "the document places no elements, so the slide would be empty",
                ),
            )
        }
        // One issue per repeated kind, not per copy: three elements of one kind give a single
        // issue reporting 3 placements.
        addAll(duplicates(elements))
        // Canvas and overlap checks need the screen, so without metrics they are skipped, and
        // isUsable can pass a document that fails once metrics are given.
        if (metrics != null) {
            addAll(offCanvas(elements, metrics))
            addAll(overlaps(elements, metrics))
        }
        // Columns must be 0 to 47 and rows 0 to 23, since until excludes its bound; a column of 48
        // is already off the grid.
        addAll(offGrid(elements))
        addAll(alignOnFixedElements(elements))
        // A style is reported whenever resolving it for its kind gives back a different style.
        addAll(styleOnPlainElements(elements))
        addAll(shadowExtent(document.shadow))
    }

    /**
     * Whether the document can be drawn.
     *
     * Warnings do not make a document unusable; only errors do.
     */
    fun isUsable(
        document: SlideCanvasDocument,
        metrics: SlideCanvasMetrics? = null,
    ): Boolean = validate(document, metrics).none { it.severity == SlideCanvasIssue.Severity.Error }

    /**
     * Element kinds placed more than once.
     */
    private fun duplicates(elements: List<SlideCanvasElement>): List<SlideCanvasIssue> =
        elements.groupBy(SlideCanvasElement::kind)
            .filterValues { it.size > 1 }
            .map { (kind, copies) ->
                SlideCanvasIssue(
                    code = SlideCanvasIssueCode.DuplicateElement,
                    severity = SlideCanvasIssue.Severity.Error,
                    message = "$kind is placed ${copies.size} times; only the first is compiled",
                )
            }

    /**
     * Elements whose envelope leaves the canvas.
     */
    private fun offCanvas(
        elements: List<SlideCanvasElement>,
        metrics: SlideCanvasMetrics,
    ): List<SlideCanvasIssue> = elements
        .filterNot(metrics::isOnCanvas)
        .map { element ->
            val envelope = metrics.envelope(element)
            // The envelope is computed only for the message; whether the element is reported comes
            // from isOnCanvas.
            SlideCanvasIssue(
                code = SlideCanvasIssueCode.OffCanvas,
                severity = SlideCanvasIssue.Severity.Error,
                message = "${element.kind} at (${element.column}, ${element.row}) covers " +
                    "${envelope.columns}x${envelope.rows} cells, which leaves the " +
                    "48x24 canvas",
            )
        }

    /**
     * Pairs of elements whose boxes intersect, each pair reported once.
     */
    private fun overlaps(
        elements: List<SlideCanvasElement>,
        metrics: SlideCanvasMetrics,
    ): List<SlideCanvasIssue> = buildList {
        // Each element is tested only against the ones after it, so every pair is tested once and
        // named in list order: four elements give six tests.
        elements.forEachIndexed { index, element ->
            elements.drop(index + 1)
                .filter { metrics.intersects(element, it) }
                .forEach { other ->
                    add(
                        SlideCanvasIssue(
                            code = SlideCanvasIssueCode.Overlap,
                            severity = SlideCanvasIssue.Severity.Error,
                            message = "${element.kind} and ${other.kind} overlap",
                        ),
                    )
                }
        }
    }

    /**
     * Cells outside the 48x24 grid.
     *
     * These are still drawn, against the nearest edge, so this is a warning
     * and does not make [isUsable] false.
     */
    private fun offGrid(elements: List<SlideCanvasElement>): List<SlideCanvasIssue> = elements
        .filterNot { it.column in 0 until 48 && it.row in 0 until 24 }
        .map { element ->
            SlideCanvasIssue(
                code = SlideCanvasIssueCode.CellOutOfGrid,
                severity = SlideCanvasIssue.Severity.Warning,
                message = "${element.kind} sits at (${element.column}, ${element.row}), which is off the " +
                    "48x24 grid; it is drawn against the nearest edge",
            )
        }

    /**
     * A non-centered align on an element kind that cannot be aligned.
     */
    private fun alignOnFixedElements(elements: List<SlideCanvasElement>): List<SlideCanvasIssue> = elements
        .filter { it.align != SlideElementAlign.Center && !it.kind.isAlignable }
        .map { element ->
            SlideCanvasIssue(
                code = SlideCanvasIssueCode.AlignOnFixedElement,
                severity = SlideCanvasIssue.Severity.Warning,
                message = "${element.kind} fills its own box; align \"${element.align}\" is ignored",
            )
        }

    /**
     * A stored style that differs from the style the element kind resolves to.
     */
    private fun styleOnPlainElements(elements: List<SlideCanvasElement>): List<SlideCanvasIssue> = elements
        .filter { it.style != SlideEnvelopes.style(it.kind, it.style) }
        .map { element ->
            SlideCanvasIssue(
                code = SlideCanvasIssueCode.StyleOnPlainElement,
                severity = SlideCanvasIssue.Severity.Warning,
                message = "${element.kind} has one drawing; style \"${element.style}\" is ignored",
            )
        }

    /**
     * A shadow extent that differs from its clamped extent.
     *
     * The shadow still draws, clamped, so this is a warning.
     */
    private fun shadowExtent(shadow: SlideShadow?): List<SlideCanvasIssue> {
        // No shadow, or an extent already equal to its clamped value, yields no issue.
        if (shadow == null || shadow.extent == shadow.clampedExtent) return emptyList()
        return listOf(
            SlideCanvasIssue(
                code = SlideCanvasIssueCode.ShadowExtentOutOfRange,
                severity = SlideCanvasIssue.Severity.Warning,
                message = "the ${shadow.edge} shadow reaches ${shadow.extent} cells; that axis has " +
                    "${shadow.axisCells}, so it draws ${shadow.clampedExtent}",
            ),
        )
    }
}
