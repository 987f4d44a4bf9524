package app.codec;

/**
 * A numbered set of colours. A favourite stop stores the number of its colour; encode turns the
 * number back into the ARGB colour.
 */
public interface ColorPalette {
    /** The ARGB colour for the given number; numbers outside the palette give colour 0. */
    int encode(int value);

    /** How many colours the palette holds. */
    int size();
}
