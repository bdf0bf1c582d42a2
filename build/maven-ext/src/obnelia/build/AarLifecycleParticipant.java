package obnelia.build;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.inject.Inject;

import org.apache.maven.AbstractMavenLifecycleParticipant;
import org.apache.maven.execution.MavenSession;
import org.eclipse.aether.DefaultRepositorySystemSession;
import org.eclipse.aether.RepositoryException;
import org.eclipse.aether.RepositorySystem;
import org.eclipse.aether.RepositorySystemSession;
import org.eclipse.aether.artifact.Artifact;
import org.eclipse.aether.artifact.ArtifactProperties;
import org.eclipse.aether.artifact.DefaultArtifact;
import org.eclipse.aether.collection.DependencyGraphTransformationContext;
import org.eclipse.aether.collection.DependencyGraphTransformer;
import org.eclipse.aether.graph.DependencyNode;
import org.eclipse.aether.resolution.ArtifactRequest;
import org.eclipse.aether.util.graph.transformer.ChainedDependencyGraphTransformer;
import org.eclipse.aether.util.graph.transformer.ConflictResolver;
import org.eclipse.aether.util.graph.transformer.JavaDependencyContextRefiner;
import org.eclipse.aether.util.graph.transformer.JavaScopeDeriver;
import org.eclipse.aether.util.graph.transformer.JavaScopeSelector;
import org.eclipse.aether.util.graph.transformer.SimpleOptionalitySelector;
import org.eclipse.aether.util.version.GenericVersionScheme;
import org.eclipse.aether.version.InvalidVersionSpecificationException;
import org.eclipse.aether.version.Version;

/**
 * Build helper (Maven core extension) that puts Android libraries (AARs) on the class paths, as Gradle does:
 * 1. a dependency whose POM says packaging "aar" gets one identity (extension aar), however the POM that names it
 *    spells its type;
 * 2. version conflicts are won by the highest version;
 * 3. each AAR left in the graph is fetched and unpacked once beside it in the local repository
 *    ({@code <name>-unpacked/}: classes.jar, res/, R.txt, AndroidManifest.xml), and its classes.jar is what the
 *    class paths get.
 */


public class AarLifecycleParticipant extends AbstractMavenLifecycleParticipant {
    @Inject
    private RepositorySystem repositorySystem;

    @Override
    public void afterSessionStart(MavenSession session) {
        DefaultRepositorySystemSession repoSession = (DefaultRepositorySystemSession) session.getRepositorySession();
        repoSession.setDependencyGraphTransformer(new ChainedDependencyGraphTransformer(
                new AarIdentity(),
                new ConflictResolver(new HighestVersionSelector(), new JavaScopeSelector(),
                        new SimpleOptionalitySelector(), new JavaScopeDeriver()),
                new JavaDependencyContextRefiner(),
                new AarUnpacker()));
    }

    static String packagingOf(RepositorySystemSession session, Artifact artifact) {
        Artifact pom = new DefaultArtifact(artifact.getGroupId(), artifact.getArtifactId(), "", "pom",
                artifact.getVersion());
        File file = new File(session.getLocalRepository().getBasedir(),
                session.getLocalRepositoryManager().getPathForLocalArtifact(pom));
        if (!file.isFile()) {
            return null;
        }
        try {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            int end = text.indexOf("<dependencies>");
            String head = end < 0 ? text : text.substring(0, end);
            int start = head.indexOf("<packaging>");
            if (start < 0) {
                return null;
            }
            return head.substring(start + "<packaging>".length(), head.indexOf("</packaging>", start)).trim();
        } catch (IOException e) {
            return null;
        }
    }

    static Artifact withExtension(Artifact artifact, String extension, String localPath) {
        Map<String, String> properties = new HashMap<>(artifact.getProperties());
        properties.put(ArtifactProperties.TYPE, extension);
        properties.put(ArtifactProperties.LANGUAGE, "java");
        properties.put(ArtifactProperties.CONSTITUTES_BUILD_PATH, "true");
        properties.put(ArtifactProperties.INCLUDES_DEPENDENCIES, "false");
        if (localPath != null) {
            properties.put(ArtifactProperties.LOCAL_PATH, localPath);
        }
        return new DefaultArtifact(artifact.getGroupId(), artifact.getArtifactId(), artifact.getClassifier(),
                extension, artifact.getVersion(), properties, (File) null);
    }

    /** Gives every node whose POM says packaging aar the extension aar. */
    static final class AarIdentity implements DependencyGraphTransformer {
        @Override
        public DependencyNode transformGraph(DependencyNode root, DependencyGraphTransformationContext context) {
            visit(root, context.getSession(), new IdentityHashMap<>());
            return root;
        }

        private void visit(DependencyNode node, RepositorySystemSession session, Map<DependencyNode, Boolean> seen) {
            if (seen.put(node, Boolean.TRUE) != null) {
                return;
            }
            Artifact artifact = node.getArtifact();
            if (artifact != null && node.getDependency() != null && artifact.getClassifier().isEmpty()
                    && ("jar".equals(artifact.getExtension()) || "aar".equals(artifact.getExtension()))) {
                String packaging = packagingOf(session, artifact);
                if ("aar".equals(packaging) || "aar".equals(artifact.getExtension())) {
                    node.setArtifact(withExtension(artifact, "aar", null));
                }
            }
            for (DependencyNode child : node.getChildren()) {
                visit(child, session, seen);
            }
        }
    }

    /** Picks the highest version among the candidates, as Gradle does; the nearest among equals. */
    static final class HighestVersionSelector extends ConflictResolver.VersionSelector {
        private final GenericVersionScheme scheme = new GenericVersionScheme();

        @Override
        public void selectVersion(ConflictResolver.ConflictContext context) throws RepositoryException {
            ConflictResolver.ConflictItem winner = null;
            Version best = null;
            for (ConflictResolver.ConflictItem item : context.getItems()) {
                Version version = parse(item.getNode().getArtifact().getVersion());
                int order = best == null ? 1 : version.compareTo(best);
                if (order > 0 || (order == 0 && item.getDepth() < winner.getDepth())) {
                    winner = item;
                    best = version;
                }
            }
            context.setWinner(winner);
        }

        private Version parse(String version) throws RepositoryException {
            try {
                return scheme.parseVersion(version);
            } catch (InvalidVersionSpecificationException e) {
                throw new RepositoryException(e.getMessage(), e);
            }
        }
    }

    /** Fetches each AAR left in the graph, unpacks it once and points the node at its classes.jar. */
    final class AarUnpacker implements DependencyGraphTransformer {
        @Override
        public DependencyNode transformGraph(DependencyNode root, DependencyGraphTransformationContext context)
                throws RepositoryException {
            List<DependencyNode> nodes = new ArrayList<>();
            collect(root, nodes, new IdentityHashMap<>());
            for (DependencyNode node : nodes) {
                Artifact aar = node.getArtifact();
                ArtifactRequest request = new ArtifactRequest(
                        new DefaultArtifact(aar.getGroupId(), aar.getArtifactId(), "", "aar", aar.getVersion()),
                        node.getRepositories(), null);
                File file = repositorySystem.resolveArtifact(context.getSession(), request).getArtifact().getFile();
                try {
                    Path classes = unpack(file.toPath());
                    node.setArtifact(withExtension(aar, "aar", classes.toString()));
                } catch (IOException e) {
                    throw new RepositoryException("could not unpack " + file, e);
                }
            }
            return root;
        }

        private void collect(DependencyNode node, List<DependencyNode> out, Map<DependencyNode, Boolean> seen) {
            if (seen.put(node, Boolean.TRUE) != null) {
                return;
            }
            if (node.getDependency() != null && "aar".equals(node.getArtifact().getExtension())
                    && node.getArtifact().getProperty(ArtifactProperties.LOCAL_PATH, null) == null) {
                out.add(node);
            }
            for (DependencyNode child : node.getChildren()) {
                collect(child, out, seen);
            }
        }
    }

    static synchronized Path unpack(Path aar) throws IOException {
        String name = aar.getFileName().toString();
        Path dir = aar.resolveSibling(name.substring(0, name.length() - ".aar".length()) + "-unpacked");
        Path classes = dir.resolve("classes.jar");
        Path done = dir.resolve(".done");
        if (Files.exists(done)) {
            return classes;
        }
        Files.createDirectories(dir);
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(aar))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                Path target = dir.resolve(entry.getName()).normalize();
                if (!target.startsWith(dir) || entry.isDirectory()) {
                    continue;
                }
                Files.createDirectories(target.getParent());
                Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        if (!Files.exists(classes)) {
            // An AAR without code still needs a jar on the class path.
            try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(Files.newOutputStream(classes))) {
                out.putNextEntry(new ZipEntry("META-INF/"));
                out.closeEntry();
            }
        }
        Files.createFile(done);
        return classes;
    }
}
