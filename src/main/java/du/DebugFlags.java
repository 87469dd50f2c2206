package du;

/**
 * Debug switch of the classroom SDK. TokenCache.initWithMode copies AppConfig.debugMode here
 * before the environment is chosen.
 */
public class DebugFlags {

    public static boolean isDebug;
}
