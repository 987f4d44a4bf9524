/*
 * Looks a colour number up in a table limited to its first size entries; numbers outside fall back
 * to entry 0.
 */
package app.codec;

/**
 * A named palette over the first {@code size} entries of a colour table.
 */
public class ColorPaletteImpl implements ColorPalette {
    private final String name;
    private final int[] colors;
    private final int size;

    public ColorPaletteImpl(String name, int[] colors, int size) {
        this.name = name;
        this.colors = colors;
        // Never larger than the table: a size of 20 over 16 colours gives 16.
        this.size = Math.min(size, colors.length);
    }

    @Override
    public int encode(int value) {
        if (value < 0 || value >= size) {
            value = 0;
        }
        return colors[value];
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public String toString() {
        return name;
    }
}
