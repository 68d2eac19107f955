// Part of the game stand-in (not Minecraft or Forge): weaves the mods' mixins with the real Mixin library.
package standin.agent;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;

/**
 * Java agent: starts Mixin with the stand-in's service, adds the mixin configs that each
 * mods.toml names, and passes the bytes of game and mod classes through Mixin's transformer as
 * they load. The side is the server when the program was started with --server.
 */
public final class MixinAgent {
    private static final String[] WOVEN = {"net/minecraft/", "net/minecraftforge/", "com/mojang/", "com/galtaro/"};

    private MixinAgent() {
    }

    public static void premain(String args, Instrumentation instrumentation) throws Exception {
        MixinBootstrap.init();
        // The side comes from the JVM's command line, because the agent runs before main parses
        // its arguments.
        boolean server = (" " + System.getProperty("sun.java.command", "") + " ").contains(" --server ");
        MixinEnvironment.getDefaultEnvironment()
                .setSide(server ? MixinEnvironment.Side.SERVER : MixinEnvironment.Side.CLIENT);
        for (ModsToml.File file : ModsToml.files()) {
            file.mixinConfigs().forEach(Mixins::addConfiguration);
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

        IMixinTransformer transformer = StandInMixinService.transformerFactory.createTransformer();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined,
                                    ProtectionDomain domain, byte[] bytes) {
                if (name == null || redefined != null || !woven(name)) {
                    return null;
                }
                String className = name.replace('/', '.');
                StandInMixinService.LOADED.add(className);
                try {
                    byte[] out = transformer.transformClassBytes(className, className, bytes);
                    return out == bytes ? null : out;
                } catch (Throwable t) {
                    System.err.println("[stand-in] Mixin could not transform " + className);
                    t.printStackTrace();
                    return null;
                }
            }
        });
    }

    private static boolean woven(String name) {
        for (String prefix : WOVEN) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
