// Stand-in of Cobblemon's FloatingState: the posable state of a model drawn outside the world.
package com.cobblemon.mod.common.client.render.models.blockbench;

public class FloatingState extends PosableState {}
