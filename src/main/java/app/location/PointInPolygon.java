/*
 * Holds a polygon as a flat float array of coordinate pairs and reports whether a point lies
 * inside it. The array needs an even length of at least two, or the indexing throws
 * ArrayIndexOutOfBoundsException.
 */
package app.location;

// Ray-casting point-in-polygon test over vertices stored as flat coordinate pairs.
public final class PointInPolygon {
    public final float[] vertices;

    public PointInPolygon(float... fArr) {
        this.vertices = fArr;
    }

    public final boolean contains(float lng, float lat) {
        float[] vertices = this.vertices;
        int numVertices = vertices.length;
        // Starting from the last vertex makes the first edge close the polygon back to vertex
        // zero. In each pair, the first value is compared against lng and the second against lat.
        float lastY = vertices[numVertices - 2];
        float lastX = vertices[numVertices - 1];
        boolean inside = false;
        int i = 0;
        while (true) {
            if (i >= numVertices) {
                break;
            }
            int i2 = i + 1;
            float nextY = vertices[i];
            int i3 = i2 + 1;
            float nextX = vertices[i2];
            // An edge counts only when it straddles lng. The strict comparison on both ends counts
            // a vertex that lies exactly on the line only once, and skips edges that run parallel
            // to it, which also avoids dividing by zero.
            if (((nextY > lng)) != (lastY > lng)) {
                float slope = ((lastX - nextX) * (lng - nextY)) / (lastY - nextY);
                // The slope term interpolates the edge's second coordinate at lng. The point
                // toggles inside only when lat is below that crossing by more than 1e-4. For
                // example, with a crossing at 10, lat 9.99995 is not counted.
                if (lat < ((nextX + slope) - 1.0E-4f)) {
                    inside = !inside;
                }
            }
            lastY = nextY;
            lastX = nextX;
            i = i3;
        }
        return inside;
    }
}
