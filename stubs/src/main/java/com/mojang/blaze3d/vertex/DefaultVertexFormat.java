// Stand-in of Minecraft's DefaultVertexFormat.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    /**
     * This holds only a name, whereas Minecraft's NEW_ENTITY lists its vertex elements.
     */
    public static final VertexFormat NEW_ENTITY = new VertexFormat("NEW_ENTITY");

    private DefaultVertexFormat() {}
}
