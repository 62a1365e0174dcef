// Stand-in for Minecraft's GuiGraphicsExtractor (not shipped with the mod): records the text, fills, sprites and strata of a GUI frame.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.resources.Identifier;
import org.joml.Matrix3x2fStack;

public class GuiGraphicsExtractor {
    private final GuiRenderState guiRenderState = new GuiRenderState();
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final int width;
    private final int height;
    public final List<String> texts = new ArrayList<>();
    public final List<Identifier> sprites = new ArrayList<>();
    public int fills;
    public int strata;

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void nextStratum() {
        strata++;
    }

    /**
     * Keeps only the string, ignoring font, position, colour and shadow, and leaves renderState()
     * untouched, where Minecraft queues the text into its GUI render state.
     */
    public void text(Font font, String text, int x, int y, int colour, boolean shadow) {
        texts.add(text);
    }

    public void fill(int x0, int y0, int x1, int y1, int colour) {
        fills++;
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int w, int h) {
        sprites.add(sprite);
    }

    public GuiRenderState renderState() {
        return guiRenderState;
    }
}
