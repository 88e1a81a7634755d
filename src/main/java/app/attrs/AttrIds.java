package app.attrs;

/**
 * Holds one styleable attribute id, reached as attributeIds[0].
 */
public abstract class AttrIds {

    // Styleable attribute resource ids.
    public static final int[] attributeIds = {2130969050};
}
