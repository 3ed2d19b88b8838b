// Stand-in launcher of the dedicated server, doing what Forge's or NeoForge's launcher does before the game runs:
// a fresh class loader over the class path that passes every class through Mixin, the mixin bootstrap, then the server.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.function.BiFunction;
import java.util.function.Consumer;

public final class Main {
    private Main() {
    }

    /** Arguments: the loader (neoforge or forge), then the run folder (default: run). Lines are read from standard input. */
    public static void main(String[] args) throws Exception {
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        Iterator<String> lines = console.lines().iterator();
        run(args.length > 0 ? args[0] : "neoforge", Path.of(args.length > 1 ? args[1] : "run"), lines, System.out::println);
    }

    /** Starts the server as the named loader would, in a fresh class loader, and feeds it the lines. */
    public static void run(String loaderName, Path runFolder, Iterator<String> lines, Consumer<String> output) throws Exception {
        try (MixinClassLoader loader = new MixinClassLoader(classPath())) {
            Class.forName("net.minecraft.server.MixinLaunchService", true, loader).getMethod("bootstrap", String.class).invoke(null, loaderName);
            Class.forName("net.minecraft.server.dedicated.DedicatedServer", true, loader)
                    .getMethod("run", String.class, Path.class, Iterator.class, Consumer.class)
                    .invoke(null, loaderName, runFolder, lines, output);
        }
    }

    // Under mvn exec:java the class path is the launcher's own loader's, not java.class.path.
    private static URL[] classPath() throws MalformedURLException {
        if (Main.class.getClassLoader() instanceof URLClassLoader own) {
            return own.getURLs();
        }
        String[] entries = System.getProperty("java.class.path").split(File.pathSeparator);
        URL[] urls = new URL[entries.length];
        for (int i = 0; i < entries.length; i++) {
            urls[i] = Path.of(entries[i]).toUri().toURL();
        }
        return urls;
    }

    /** Defines every class itself; all but Mixin's and ASM's own pass through the transformer once it is there. */
    private static final class MixinClassLoader extends URLClassLoader implements Consumer<BiFunction<String, byte[], byte[]>> {
        private volatile BiFunction<String, byte[], byte[]> transformer;

        private MixinClassLoader(URL[] urls) {
            super("structuralsafety-server", urls, ClassLoader.getPlatformClassLoader());
        }

        @Override
        public void accept(BiFunction<String, byte[], byte[]> transformer) {
            this.transformer = transformer;
        }

        @Override
        protected Class<?> findClass(String name) throws ClassNotFoundException {
            if (transformer == null || name.startsWith("org.spongepowered.") || name.startsWith("org.objectweb.asm.")) {
                return super.findClass(name); // also defines the package with its jar's version, which Mixin reads for ASM
            }
            try (InputStream in = getResourceAsStream(name.replace('.', '/') + ".class")) {
                if (in == null) {
                    throw new ClassNotFoundException(name);
                }
                byte[] bytes = transformer.apply(name, in.readAllBytes());
                return defineClass(name, bytes, 0, bytes.length);
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
    }
}
