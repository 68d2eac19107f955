// Part of the game stand-in (not Forge): finds and constructs each mod's @Mod class.
package standin;

import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import standin.agent.ModsToml;

/**
 * As Forge does: each mods.toml names its mod ids; the class annotated {@code @Mod(id)} in the same
 * class folder is constructed with an FMLJavaModLoadingContext.
 */
public final class ModLoader {
    private static final String MOD = "Lnet/minecraftforge/fml/common/Mod;";

    private ModLoader() {
    }

    public static List<Object> loadMods() {
        List<Object> mods = new ArrayList<>();
        for (ModsToml.File file : ModsToml.files()) {
            for (String modId : file.modIds()) {
                String className = findModClass(file.url(), modId);
                if (className == null) {
                    throw new IllegalStateException("No @Mod(\"" + modId + "\") class beside " + file.url());
                }
                try {
                    Class<?> type = Class.forName(className);
                    // Only a public constructor taking one FMLJavaModLoadingContext is looked up,
                    // so a mod class with just a no-argument constructor fails here, though Forge
                    // accepts one.
                    mods.add(type.getConstructor(FMLJavaModLoadingContext.class)
                            .newInstance(new FMLJavaModLoadingContext()));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Could not construct mod " + modId, e);
                }
            }
        }
        return mods;
    }

    private static String findModClass(URL modsToml, String modId) {
        try {
            Path root = Path.of(modsToml.toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                    String found = modClass(Files.readAllBytes(p), modId);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The class's name when it carries @Mod(modId), else null. */
    private static String modClass(byte[] bytes, String modId) {
        String[] found = new String[1];
        ClassReader reader = new ClassReader(bytes);
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (!MOD.equals(descriptor)) {
                    return null;
                }
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public void visit(String name, Object value) {
                        if ("value".equals(name) && modId.equals(value)) {
                            found[0] = reader.getClassName().replace('/', '.');
                        }
                    }
                };
            }
        }, ClassReader.SKIP_CODE);
        return found[0];
    }
}
