// Stand-in of Cobblemon's ModelLayer: a named extra layer of a model.
package com.cobblemon.mod.common.client.render;

public record ModelLayer(String name) {}
