/*
 * Holds a fixed table of attribute resource ids in one shared static array.
 */
package app.resources;

public abstract class ThemeAttrs {
    public static final int[] attrIds = {
        16843071, 16843072, 2130903215,
        2130903216, 2130903217, 2130903219,
        2130903220, 2130903221, 2130903386,
        2130903387, 2130903389, 2130903390,
        2130903392 };
}
