// Stand-in of Iris's API config.
package net.irisshaders.iris.api.v0;

public interface IrisApiConfig {
    void setShadersEnabledAndApply(boolean enabled);
}
