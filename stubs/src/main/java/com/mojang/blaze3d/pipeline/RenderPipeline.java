// Stand-in for Mojang's RenderPipeline (not shipped with the mod): a named pipeline.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {
}
