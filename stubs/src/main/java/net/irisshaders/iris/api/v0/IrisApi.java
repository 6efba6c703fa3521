// Stand-in of Iris's API: whether a shader pack is in use, switched through its config.
package net.irisshaders.iris.api.v0;

public interface IrisApi {
    static IrisApi getInstance() {
        return State.INSTANCE;
    }

    boolean isShaderPackInUse();

    IrisApiConfig getConfig();

    final class State implements IrisApi, IrisApiConfig {
        private static final State INSTANCE = new State();
        private boolean shadersEnabled;

        @Override public boolean isShaderPackInUse() { return shadersEnabled; }
        @Override public IrisApiConfig getConfig() { return this; }
        @Override public void setShadersEnabledAndApply(boolean enabled) { shadersEnabled = enabled; }
    }
}
