package app.codec;

/**
 * Colour tables for the favourite stops. Colour 0 is "no colour" (transparent), so a favourite
 * without a stored colour shows no colour strip.
 */
public final class ColorPalettes {
    public static final int[] colors = {
            0x00000000, // none
            0xFFE53935, // red
            0xFFF4511E, // deep orange
            0xFFFB8C00, // orange
            0xFFFDD835, // yellow
            0xFFC0CA33, // lime
            0xFF7CB342, // light green
            0xFF43A047, // green
            0xFF00897B, // teal
            0xFF00ACC1, // cyan
            0xFF039BE5, // light blue
            0xFF1E88E5, // blue
            0xFF3949AB, // indigo
            0xFF8E24AA, // purple
            0xFFD81B60, // pink
            0xFF6D4C41, // brown
    };

    private ColorPalettes() {
    }
}
