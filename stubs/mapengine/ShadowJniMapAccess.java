/*
 * STAND-IN for the native GIS engine jniMapAccess, which can't be had here: a Robolectric shadow of
 * ru.jalleto.panandroid.JniMapAccess answering the natives that MapAccess calls, every answer
 * computed from its input. It is not the engine: it reads only its own plain map format (below),
 * draws objects as plain lines and squares, and treats geodetic coordinates as a plain spherical
 * projection. It is registered by EngineShadowProvider; its state is engine-wide and cleared by
 * reset().
 *
 * Map document format of this stand-in (UTF-8 text, one entry a line, '#' starts a comment):
 *   NAME <document name>
 *   SCALE <base scale denominator>
 *   FRAME <X south> <Y west> <X north> <Y east>     plane metres, X to the north, Y to the east
 *   OBJECT <code> <key> <name...>                   starts an object
 *   POINT <X> <Y>                                   one point of the last object (plane metres)
 * Any suffix of MapInternalStorage.SUPPORTED_SUFFIXES_ARRAY may hold it; appended .rsw and .mtw
 * files count as a raster and a matrix (listed with their paths, not drawn).
 * Classifier (.rsc) of this stand-in: lines "<key> <code> <name...>".
 * A map on the GIS server replacement (GisServerStub) is named by the alias
 * "HOST#<host>:<port>/<map name>"; opening it fetches the map into the temporary path.
 */
package mapengine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import ru.jalleto.panandroid.JniMapAccess;
import ru.jalleto.panandroid.internals.Coordinates;
import ru.jalleto.panandroid.internals.MapAccess;
import ru.jalleto.panandroid.internals.MapLayerSite;
import ru.jalleto.panandroid.internals.MapObject;
import ru.jalleto.panandroid.internals.MapRenderTask;

/**
 * Robolectric shadow that answers JniMapAccess's native calls in plain Java, reading a line-based
 * text map format into Doc and MapObj records and keeping one MapState per opened map: the main
 * document, appended sites, rasters, matrices and the current view scale. All state is static and
 * engine-wide, guarded by LOCK, and cleared by reset(). Maps, documents, painters, selections,
 * pending objects and server connections all take their numbers from the one nextHandle counter.
 * Coordinate conversions pass through plane metres, using the main document's frame, the screen
 * dots per metre and the view scale. A new object is built by create, register, append and commit
 * calls on a pending handle, then closed. A "HOST#" alias opens only after jniGisServerConnect has
 * opened a connection to that host and port, because the map is fetched over that connection.
 */
@Implements(value = JniMapAccess.class, isInAndroidSdk = false)
public class ShadowJniMapAccess {

    /** Earth radius of the plain spherical projection, metres. */
    private static final double EARTH_RADIUS = 6371000.0;
    private static final int BACKGROUND = Color.rgb(245, 245, 235);

    /** One object of a document. */
    static final class MapObj {
        long code;
        String key = "";
        String name = "";
        final List<double[]> points = new ArrayList<>();
    }

    /** One opened file: the main document, a site, a raster or a matrix. */
    static final class Doc {
        long handle;
        String path;          // as opened (a full path or a server alias)
        File file;            // where it is read from
        String name = "";
        long scale;
        double xSouth, yWest, xNorth, yEast;
        final List<MapObj> objects = new ArrayList<>();
        long stamp;
        String rsc;
    }

    /** An open map: its main document, appended sites, rasters and matrices, and the view scale. */
    static final class MapState {
        Doc main;
        final List<Doc> sites = new ArrayList<>();
        final List<Doc> rasters = new ArrayList<>();
        final List<Doc> matrices = new ArrayList<>();
        long scale;

        List<Doc> vectorDocs() {
            List<Doc> all = new ArrayList<>();
            all.add(main);
            all.addAll(sites);
            return all;
        }
    }

    static final class Selection {
        long map;
        long site;            // 0: the whole map
        double[] frame;       // xMin, xMax, yMin, yMax; null: every object
    }

    static final class Pending {
        long map;
        Doc site;
        final MapObj obj = new MapObj();
        boolean committed;
    }

    static final class Connection {
        Socket socket;
        InputStream in;
        OutputStream out;
        String host;
        long port;
    }

    private static final Object LOCK = new Object();
    private static long nextHandle = 1;
    private static final Map<Long, MapState> maps = new HashMap<>();
    private static final Map<String, Point> savedCentres = new HashMap<>();
    private static final Map<Long, Selection> selections = new HashMap<>();
    private static final Map<Long, Pending> pendings = new HashMap<>();
    private static final Map<Long, Connection> connections = new HashMap<>();
    private static double dpmHorizontal = 160 / 0.0254;
    private static double dpmVertical = 160 / 0.0254;
    private static String temporaryPath = System.getProperty("java.io.tmpdir");
    private static String lastMessage;
    private static Writer diagnostics;

    @Resetter
    public static void reset() {
        synchronized (LOCK) {
            nextHandle = 1;
            maps.clear();
            savedCentres.clear();
            selections.clear();
            pendings.clear();
            for (Connection c : connections.values()) closeQuietly(c);
            connections.clear();
            dpmHorizontal = 160 / 0.0254;
            dpmVertical = 160 / 0.0254;
            temporaryPath = System.getProperty("java.io.tmpdir");
            lastMessage = null;
            stopLog();
        }
    }

    // ---------------------------------------------------------------- diagnostics

    private static void log(String call, Object... args) {
        if (diagnostics == null) return;
        StringBuilder line = new StringBuilder(call);
        for (Object a : args) line.append(' ').append(a);
        try {
            diagnostics.write(line.append('\n').toString());
            diagnostics.flush();
        } catch (IOException e) {
            diagnostics = null;
        }
    }

    private static void stopLog() {
        if (diagnostics != null) {
            try {
                diagnostics.close();
            } catch (IOException ignored) {
            }
            diagnostics = null;
        }
    }

    @Implementation
    protected void jniMapOpenDiagnostics(String path) {
        synchronized (LOCK) {
            stopLog();
            try {
                diagnostics = new FileWriter(path, StandardCharsets.UTF_8, true);
            } catch (IOException e) {
                diagnostics = null;
            }
            log("jniMapOpenDiagnostics", path);
        }
    }

    @Implementation
    protected void jniMapStopDiagnostics() {
        synchronized (LOCK) {
            log("jniMapStopDiagnostics");
            stopLog();
        }
    }

    // ---------------------------------------------------------------- documents

    /** Reads a document of this stand-in's format, or null when the file is not one. */
    static Doc readDoc(File file) {
        List<String> lines;
        try {
            lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException e) {
            return null;
        }
        Doc doc = new Doc();
        doc.file = file;
        doc.path = file.getAbsolutePath();
        boolean hasName = false, hasScale = false, hasFrame = false;
        MapObj obj = null;
        try {
            for (String raw : lines) {
                String line = raw.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] w = line.split("\\s+", 4);
                switch (w[0]) {
                    case "NAME":
                        doc.name = line.substring(4).trim();
                        hasName = true;
                        break;
                    case "SCALE":
                        doc.scale = Long.parseLong(w[1]);
                        hasScale = doc.scale > 0;
                        break;
                    case "FRAME":
                        String[] f = line.split("\\s+");
                        doc.xSouth = Double.parseDouble(f[1]);
                        doc.yWest = Double.parseDouble(f[2]);
                        doc.xNorth = Double.parseDouble(f[3]);
                        doc.yEast = Double.parseDouble(f[4]);
                        hasFrame = doc.xNorth > doc.xSouth && doc.yEast > doc.yWest;
                        break;
                    case "OBJECT":
                        obj = new MapObj();
                        obj.code = Long.parseLong(w[1]);
                        obj.key = w[2];
                        obj.name = w.length > 3 ? w[3] : "";
                        doc.objects.add(obj);
                        break;
                    case "POINT":
                        if (obj == null) return null;
                        obj.points.add(new double[] {Double.parseDouble(w[1]), Double.parseDouble(w[2])});
                        break;
                    default:
                        return null;
                }
            }
        } catch (RuntimeException e) {
            return null;
        }
        if (!hasName || !hasScale || !hasFrame) return null;
        doc.stamp = file.lastModified();
        return doc;
    }

    static void writeDoc(Doc doc) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("NAME ").append(doc.name).append('\n');
        sb.append("SCALE ").append(doc.scale).append('\n');
        sb.append(String.format(Locale.ROOT, "FRAME %.3f %.3f %.3f %.3f\n", doc.xSouth, doc.yWest, doc.xNorth, doc.yEast));
        for (MapObj o : doc.objects) {
            sb.append("OBJECT ").append(o.code).append(' ').append(o.key).append(' ').append(o.name).append('\n');
            for (double[] p : o.points) sb.append(String.format(Locale.ROOT, "POINT %.3f %.3f\n", p[0], p[1]));
        }
        Files.write(doc.file.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
        doc.stamp = doc.file.lastModified();
    }

    /** A document by path, or by server alias (fetched into the temporary path first). */
    private static Doc openDoc(String path) {
        Doc doc = path.startsWith("HOST#") ? fetchFromServer(path) : readDoc(new File(path));
        if (doc == null) {
            lastMessage = "Не удалось открыть файл " + path;
        } else {
            doc.handle = nextHandle++;
            doc.path = path;
        }
        return doc;
    }

    @Implementation
    protected long jniMapOpenAnyData(String path) {
        synchronized (LOCK) {
            log("jniMapOpenAnyData", path);
            lastMessage = null;
            Doc doc = openDoc(path);
            if (doc == null) return 0;
            MapState state = new MapState();
            state.main = doc;
            state.scale = doc.scale;
            maps.put(doc.handle, state);
            return doc.handle;
        }
    }

    @Implementation
    protected long jniMapAppendAnyData(long map, String path) {
        synchronized (LOCK) {
            log("jniMapAppendAnyData", map, path);
            lastMessage = null;
            MapState state = maps.get(map);
            if (state == null) return 0;
            String lower = path.toLowerCase(Locale.ROOT);
            if (lower.endsWith(".rsw") || lower.endsWith(".mtw")) {
                if (!new File(path).isFile()) {
                    lastMessage = "Не удалось открыть файл " + path;
                    return 0;
                }
                Doc doc = new Doc();
                doc.handle = nextHandle++;
                doc.path = path;
                doc.file = new File(path);
                (lower.endsWith(".rsw") ? state.rasters : state.matrices).add(doc);
                return doc.handle;
            }
            Doc doc = openDoc(path);
            if (doc == null) return 0;
            state.sites.add(doc);
            return doc.handle;
        }
    }

    @Implementation
    protected String jniLastMessageBoxMessage() {
        synchronized (LOCK) {
            return lastMessage;
        }
    }

    @Implementation
    protected String jniMapAccessErrorMessage() {
        synchronized (LOCK) {
            return lastMessage;
        }
    }

    @Implementation
    protected String jniMapLastOpenErrorMessage() {
        synchronized (LOCK) {
            return lastMessage;
        }
    }

    @Implementation
    protected long jniMapIsActive(long map) {
        synchronized (LOCK) {
            log("jniMapIsActive", map);
            MapState s = maps.get(map);
            return s != null && (s.main != null || !s.sites.isEmpty() || !s.rasters.isEmpty() || !s.matrices.isEmpty()) ? 1 : 0;
        }
    }

    @Implementation
    protected void jniCloseMap(long map) {
        synchronized (LOCK) {
            log("jniCloseMap", map);
            maps.remove(map);
        }
    }

    @Implementation
    protected void jniMapCloseSiteForMap(long map, long site) {
        synchronized (LOCK) {
            log("jniMapCloseSiteForMap", map, site);
            MapState s = maps.get(map);
            if (s != null) s.sites.removeIf(d -> d.handle == site);
        }
    }

    @Implementation
    protected void jniMapCloseRst(long map, long number) {
        synchronized (LOCK) {
            log("jniMapCloseRst", map, number);
            MapState s = maps.get(map);
            if (s != null) s.rasters.remove(numbered(s.rasters, number));
        }
    }

    @Implementation
    protected void jniMapCloseMtr(long map, long number) {
        synchronized (LOCK) {
            log("jniMapCloseMtr", map, number);
            MapState s = maps.get(map);
            if (s != null) s.matrices.remove(numbered(s.matrices, number));
        }
    }

    @Implementation
    protected Long[] jniGetMapListArray(long map) {
        synchronized (LOCK) {
            log("jniGetMapListArray", map);
            MapState s = maps.get(map);
            if (s == null) return null;
            List<Doc> docs = s.vectorDocs();
            Long[] handles = new Long[docs.size()];
            for (int i = 0; i < handles.length; i++) handles[i] = docs.get(i).handle;
            return handles;
        }
    }

    /** A raster or matrix by its number, counted from 1. */
    private static Doc numbered(List<Doc> docs, long number) {
        return number >= 1 && number <= docs.size() ? docs.get((int) number - 1) : null;
    }

    private static Doc findSite(long map, long site) {
        MapState s = maps.get(map);
        if (s == null) return null;
        for (Doc d : s.vectorDocs()) if (d.handle == site) return d;
        return null;
    }

    @Implementation
    protected String jniGetSiteName(long map, long site) {
        synchronized (LOCK) {
            log("jniGetSiteName", map, site);
            Doc d = findSite(map, site);
            return d == null ? null : d.name;
        }
    }

    @Implementation
    protected String jniGetSiteFullPath(long map, long site) {
        synchronized (LOCK) {
            log("jniGetSiteFullPath", map, site);
            Doc d = findSite(map, site);
            return d == null ? null : d.path;
        }
    }

    @Implementation
    protected int jniGetRasterCount(long map) {
        synchronized (LOCK) {
            log("jniGetRasterCount", map);
            MapState s = maps.get(map);
            return s == null ? 0 : s.rasters.size();
        }
    }

    @Implementation
    protected String jniGetRasterName(long map, long number) {
        synchronized (LOCK) {
            log("jniGetRasterName", map, number);
            MapState s = maps.get(map);
            Doc d = s == null ? null : numbered(s.rasters, number);
            return d == null ? null : d.path;
        }
    }

    @Implementation
    protected int jniGetMatrixCount(long map) {
        synchronized (LOCK) {
            log("jniGetMatrixCount", map);
            MapState s = maps.get(map);
            return s == null ? 0 : s.matrices.size();
        }
    }

    @Implementation
    protected String jniGetMatrixName(long map, long number) {
        synchronized (LOCK) {
            log("jniGetMatrixName", map, number);
            MapState s = maps.get(map);
            Doc d = s == null ? null : numbered(s.matrices, number);
            return d == null ? null : d.path;
        }
    }

    @Implementation
    protected void jniMapSaveMapState(long map, Point centre) {
        synchronized (LOCK) {
            log("jniMapSaveMapState", map, centre);
            MapState s = maps.get(map);
            if (s != null) savedCentres.put(s.main.path, new Point(centre));
        }
    }

    @Implementation
    protected Point jniMapRestoreMapState(long map) {
        synchronized (LOCK) {
            log("jniMapRestoreMapState", map);
            MapState s = maps.get(map);
            Point p = s == null ? null : savedCentres.get(s.main.path);
            return p == null ? null : new Point(p);
        }
    }

    /** 1 when a file of the map changed on disk since it was read (it is read again), 2 when the main file is gone. */
    @Implementation
    protected long jniAdjustData(long map) {
        synchronized (LOCK) {
            log("jniAdjustData", map);
            MapState s = maps.get(map);
            if (s == null) return 0;
            if (!s.main.file.exists()) return 2;
            long result = 0;
            for (Doc d : s.vectorDocs()) {
                if (d.file.lastModified() == d.stamp) continue;
                Doc fresh = readDoc(d.file);
                if (fresh == null) continue;
                d.objects.clear();
                d.objects.addAll(fresh.objects);
                d.name = fresh.name;
                d.stamp = fresh.stamp;
                result = 1;
            }
            return result;
        }
    }

    // ---------------------------------------------------------------- settings and view

    @Implementation
    protected void jniMapSetCommonRscPath(String path) {
        log("jniMapSetCommonRscPath", path);
    }

    @Implementation
    protected void jniMapSetPathShell(String path) {
        log("jniMapSetPathShell", path);
    }

    @Implementation
    protected void jniMapSetTemporaryPath(String path) {
        synchronized (LOCK) {
            log("jniMapSetTemporaryPath", path);
            temporaryPath = path;
        }
    }

    @Implementation
    protected void jniMapSetMaxScreenImageSize(long width, long height) {
        log("jniMapSetMaxScreenImageSize", width, height);
    }

    @Implementation
    protected void jniMapSetScreenImageSize(long width, long height) {
        log("jniMapSetScreenImageSize", width, height);
    }

    @Implementation
    protected void jniMapSetScreenPrecisionEx(double dpmHor, double dpmVert) {
        synchronized (LOCK) {
            log("jniMapSetScreenPrecisionEx", dpmHor, dpmVert);
            if (dpmHor > 0) dpmHorizontal = dpmHor;
            if (dpmVert > 0) dpmVertical = dpmVert;
        }
    }

    @Implementation
    protected long jniMapGetShowScale(long map) {
        synchronized (LOCK) {
            log("jniMapGetShowScale", map);
            MapState s = maps.get(map);
            return s == null ? 0 : s.scale;
        }
    }

    /** Plane (X, Y) to picture (x, y) at the given scale. */
    private static double[] planeToPicture(Doc main, double x, double y, double scale) {
        return new double[] {(y - main.yWest) * dpmHorizontal / scale, (main.xNorth - x) * dpmVertical / scale};
    }

    private static double[] pictureToPlane(Doc main, double px, double py, double scale) {
        return new double[] {main.xNorth - py * scale / dpmVertical, main.yWest + px * scale / dpmHorizontal};
    }

    /** Plane to geodetic radians: a plain spherical projection about the frame's centre. */
    private static double[] planeToGeo(Doc main, double x, double y) {
        double[] c = geoBase(main);
        return new double[] {x / EARTH_RADIUS, c[1] + (y - c[2]) / (EARTH_RADIUS * Math.cos(c[0]))};
    }

    private static double[] geoToPlane(Doc main, double b, double l) {
        double[] c = geoBase(main);
        return new double[] {b * EARTH_RADIUS, c[2] + (l - c[1]) * EARTH_RADIUS * Math.cos(c[0])};
    }

    /** Latitude of the frame's centre, the zone's central meridian and the Y of that meridian. */
    private static double[] geoBase(Doc main) {
        double yCentre = (main.yWest + main.yEast) / 2;
        long zone = (long) Math.floor(yCentre / 1e6);
        return new double[] {(main.xSouth + main.xNorth) / 2 / EARTH_RADIUS,
                Math.toRadians(6 * zone - 3), zone * 1e6 + 500000};
    }

    @Implementation
    protected Coordinates jniConvertPoint(long map, double a, double b, int inType, int outType) {
        synchronized (LOCK) {
            log("jniConvertPoint", map, a, b, inType, outType);
            MapState s = maps.get(map);
            if (s == null) return null;
            double[] plane;
            switch (inType) {
                case JniMapAccess.COORDINATE_TYPE_PP_PICTURE: plane = pictureToPlane(s.main, a, b, s.scale); break;
                case JniMapAccess.COORDINATE_TYPE_PP_GEO:
                case JniMapAccess.COORDINATE_TYPE_PP_GEOWGS84: plane = geoToPlane(s.main, a, b); break;
                default: plane = new double[] {a, b};
            }
            double[] out;
            switch (outType) {
                case JniMapAccess.COORDINATE_TYPE_PP_PICTURE: out = planeToPicture(s.main, plane[0], plane[1], s.scale); break;
                case JniMapAccess.COORDINATE_TYPE_PP_GEO:
                case JniMapAccess.COORDINATE_TYPE_PP_GEOWGS84: out = planeToGeo(s.main, plane[0], plane[1]); break;
                default: out = plane;
            }
            return new Coordinates(out[0], out[1], outType);
        }
    }

    /** Sets the scale (at least 1); returns where the given picture point lies at the new scale. */
    @Implementation
    protected Point jniMapSetViewScale(long map, Point point, float newScale) {
        synchronized (LOCK) {
            log("jniMapSetViewScale", map, point, newScale);
            MapState s = maps.get(map);
            if (s == null) return null;
            double[] plane = pictureToPlane(s.main, point.x, point.y, s.scale);
            s.scale = Math.max(1, Math.round(newScale));
            double[] p = planeToPicture(s.main, plane[0], plane[1], s.scale);
            return new Point((int) Math.round(p[0]), (int) Math.round(p[1]));
        }
    }

    // ---------------------------------------------------------------- painting

    @Implementation
    protected long jniMapPainterCreate(long width, long height) {
        synchronized (LOCK) {
            log("jniMapPainterCreate", width, height);
            return nextHandle++;
        }
    }

    @Implementation
    protected void jniMapPainterResize(long painter, long width, long height) {
        log("jniMapPainterResize", painter, width, height);
    }

    @Implementation
    protected void jniMapPainterFree(long painter) {
        log("jniMapPainterFree", painter);
    }

    @Implementation
    protected void jniMapPainterFreeControl(long painter) {
        log("jniMapPainterFreeControl", painter);
    }

    /** A colour of its own for each object code. */
    static int colourOf(long code) {
        return Color.HSVToColor(new float[] {(code * 47) % 360, 0.85f, 0.75f});
    }

    private static void drawDoc(Canvas canvas, Doc main, Doc doc, double scale) {
        Paint paint = new Paint();
        paint.setStrokeWidth(3f);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        for (MapObj o : doc.objects) {
            paint.setColor(colourOf(o.code));
            double[] prev = null;
            for (double[] pt : o.points) {
                double[] p = planeToPicture(main, pt[0], pt[1], scale);
                if (prev != null) canvas.drawLine((float) prev[0], (float) prev[1], (float) p[0], (float) p[1], paint);
                prev = p;
            }
            if (o.points.size() == 1) canvas.drawRect((float) prev[0] - 4, (float) prev[1] - 4, (float) prev[0] + 4, (float) prev[1] + 4, paint);
        }
    }

    /**
     * Paints the picture area (left, top, width, height) at the scale into the bitmap's
     * (0, 0, width, height): the main document first, handed once to the callback, then the sites.
     */
    @Implementation
    protected long jniMapPainterPaintRect(long painter, long map, Bitmap out, long left, long top, long scale,
                                          long width, long height, MapRenderTask callback) {
        List<Doc> docs;
        Doc main;
        synchronized (LOCK) {
            log("jniMapPainterPaintRect", painter, map, left, top, scale, width, height);
            MapState s = maps.get(map);
            if (s == null || scale <= 0) return 0;
            main = s.main;
            docs = s.vectorDocs();
        }
        Canvas canvas = new Canvas(out);
        canvas.clipRect(0, 0, width, height);
        canvas.drawColor(BACKGROUND);
        canvas.translate(-left, -top);
        drawDoc(canvas, main, main, scale);
        if (!callback.paintImageToFragment(out)) return 0;
        for (Doc d : docs.subList(1, docs.size())) drawDoc(canvas, main, d, scale);
        return 1;
    }

    // ---------------------------------------------------------------- selection

    private static long newSelection(long map, long site) {
        if (!maps.containsKey(map)) return 0;
        Selection sel = new Selection();
        sel.map = map;
        sel.site = site;
        long handle = nextHandle++;
        selections.put(handle, sel);
        return handle;
    }

    @Implementation
    protected long jniCreateMapSelectContext(long map) {
        synchronized (LOCK) {
            log("jniCreateMapSelectContext", map);
            return newSelection(map, 0);
        }
    }

    @Implementation
    protected long jniCreateSiteSelectContext(long map, long site) {
        synchronized (LOCK) {
            log("jniCreateSiteSelectContext", map, site);
            return newSelection(map, site);
        }
    }

    @Implementation
    protected void jniClearSelectContext(long handle) {
        synchronized (LOCK) {
            log("jniClearSelectContext", handle);
            Selection sel = selections.get(handle);
            if (sel != null) sel.frame = null;
        }
    }

    @Implementation
    protected void jniDeleteSelectContext(long handle) {
        synchronized (LOCK) {
            log("jniDeleteSelectContext", handle);
            selections.remove(handle);
        }
    }

    @Implementation
    protected void jniSelectSeekAreaByFrame(long handle, JniMapAccess.DFRAME frame, float distance,
                                            int filterByOtherRules, int isInside, int onlyVisible, int seekAction) {
        synchronized (LOCK) {
            log("jniSelectSeekAreaByFrame", handle, frame);
            Selection sel = selections.get(handle);
            if (sel != null) sel.frame = new double[] {
                    Math.min(frame.getX1(), frame.getX2()), Math.max(frame.getX1(), frame.getX2()),
                    Math.min(frame.getY1(), frame.getY2()), Math.max(frame.getY1(), frame.getY2())};
        }
    }

    /** A MapObject for each object with a point inside the selection's frame. */
    @Implementation
    protected MapObject[] jniGetSelectedMapObjects(MapAccess mapAccess, long handle) {
        synchronized (LOCK) {
            log("jniGetSelectedMapObjects", handle);
            Selection sel = selections.get(handle);
            MapState s = sel == null ? null : maps.get(sel.map);
            if (s == null) return null;
            List<MapObject> found = new ArrayList<>();
            for (Doc d : s.vectorDocs()) {
                if (sel.site != 0 && sel.site != d.handle) continue;
                MapLayerSite layer = mapAccess.getSiteByLayerIdent(d.handle);
                if (layer == null) continue;
                for (int i = 0; i < d.objects.size(); i++) {
                    MapObj o = d.objects.get(i);
                    if (sel.frame != null && o.points.stream().noneMatch(p -> p[0] >= sel.frame[0]
                            && p[0] <= sel.frame[1] && p[1] >= sel.frame[2] && p[1] <= sel.frame[3])) continue;
                    MapObject mo = new MapObject(layer, 1, i + 1);
                    mo.setObjectRscExCode(o.code);
                    mo.setObjectRscKey(o.key);
                    mo.setObjectRscName(o.name);
                    found.add(mo);
                }
            }
            return found.toArray(new MapObject[0]);
        }
    }

    /** Fills the bitmap with the colour of the site's object that has the key. */
    @Implementation
    protected void jniGetObjectRscImage(long map, long site, String key, Bitmap out) {
        synchronized (LOCK) {
            log("jniGetObjectRscImage", map, site, key);
            Doc d = findSite(map, site);
            if (d == null) return;
            for (MapObj o : d.objects) {
                if (o.key.equals(key)) {
                    out.eraseColor(colourOf(o.code));
                    return;
                }
            }
        }
    }

    // ---------------------------------------------------------------- sites and objects

    /** 0 unless the classifier exists; else writes an empty document to the file and appends it as a site. */
    @Implementation
    protected long jniCreateSiteAsBasicMap(long map, String filePath, String rscPath, String siteName) {
        synchronized (LOCK) {
            log("jniCreateSiteAsBasicMap", map, filePath, rscPath, siteName);
            MapState s = maps.get(map);
            if (s == null || !new File(rscPath).isFile()) return 0;
            Doc doc = new Doc();
            doc.file = new File(filePath);
            doc.path = doc.file.getAbsolutePath();
            doc.name = siteName;
            doc.scale = s.main.scale;
            doc.xSouth = s.main.xSouth;
            doc.yWest = s.main.yWest;
            doc.xNorth = s.main.xNorth;
            doc.yEast = s.main.yEast;
            doc.rsc = rscPath;
            try {
                writeDoc(doc);
            } catch (IOException e) {
                return 0;
            }
            doc.handle = nextHandle++;
            s.sites.add(doc);
            return doc.handle;
        }
    }

    @Implementation
    protected long jniCreateSiteObjectLowLevel(long map, long site) {
        synchronized (LOCK) {
            log("jniCreateSiteObjectLowLevel", map, site);
            Doc doc = findSite(map, site);
            if (doc == null) return 0;
            Pending p = new Pending();
            p.map = map;
            p.site = doc;
            long handle = nextHandle++;
            pendings.put(handle, p);
            return handle;
        }
    }

    /** Sets the object's key, with its code and name from the site's classifier when it lists the key. */
    @Implementation
    protected long jniRegisterObjectLowLevel(long object, String key) {
        synchronized (LOCK) {
            log("jniRegisterObjectLowLevel", object, key);
            Pending p = pendings.get(object);
            if (p == null) return 0;
            p.obj.key = key;
            p.obj.name = key;
            if (p.site.rsc != null) {
                try {
                    for (String line : Files.readAllLines(new File(p.site.rsc).toPath(), StandardCharsets.UTF_8)) {
                        String[] w = line.trim().split("\\s+", 3);
                        if (w.length >= 2 && w[0].equals(key)) {
                            p.obj.code = Long.parseLong(w[1]);
                            if (w.length == 3) p.obj.name = w[2];
                        }
                    }
                } catch (IOException | NumberFormatException ignored) {
                }
            }
            return 1;
        }
    }

    /** Appends a point given in any coordinate type (WGS84 radians from GPS) as plane metres. */
    @Implementation
    protected long jniAppendPointLowLevel(long object, long subject, Coordinates coordinate) {
        synchronized (LOCK) {
            log("jniAppendPointLowLevel", object, subject, coordinate.getXB(), coordinate.getYL());
            Pending p = pendings.get(object);
            MapState s = p == null ? null : maps.get(p.map);
            if (s == null) return 0;
            Coordinates plane = jniConvertPoint(p.map, coordinate.getXB(), coordinate.getYL(), coordinate.getCoordinateType(),
                    JniMapAccess.COORDINATE_TYPE_PP_PLANE);
            p.obj.points.add(new double[] {plane.getXB(), plane.getYL()});
            return p.obj.points.size();
        }
    }

    /** Writes the object into its site's file; nonzero on success. */
    @Implementation
    protected long jniCommitObjectLowLevel(long object) {
        synchronized (LOCK) {
            log("jniCommitObjectLowLevel", object);
            Pending p = pendings.get(object);
            if (p == null) return 0;
            if (!p.committed) {
                p.site.objects.add(p.obj);
                p.committed = true;
            }
            try {
                writeDoc(p.site);
                return 1;
            } catch (IOException e) {
                return 0;
            }
        }
    }

    @Implementation
    protected void jniCloseObjectLowLevel(long object) {
        synchronized (LOCK) {
            log("jniCloseObjectLowLevel", object);
            pendings.remove(object);
        }
    }

    // ---------------------------------------------------------------- GIS server (client of GisServerStub)

    private static String request(Connection c, String line) throws IOException {
        GisServerStub.send(c.out, line);
        return GisServerStub.readLine(c.in);
    }

    private static void closeQuietly(Connection c) {
        try {
            c.socket.close();
        } catch (IOException ignored) {
        }
    }

    /** Connects and logs in; the connection's number (> 0), or 0 when the server is not there or refuses. */
    @Implementation
    protected long jniGisServerConnect(String host, long port, String login, String passwordHash) {
        synchronized (LOCK) {
            log("jniGisServerConnect", host, port, login);
            Connection c = new Connection();
            c.host = host;
            c.port = port;
            try {
                c.socket = new Socket();
                c.socket.connect(new InetSocketAddress(host, (int) port), 3000);
                c.socket.setSoTimeout(10000);
                c.in = c.socket.getInputStream();
                c.out = c.socket.getOutputStream();
                if (!request(c, "LOGIN " + login + " " + passwordHash).startsWith("OK")) {
                    closeQuietly(c);
                    return 0;
                }
            } catch (IOException | IllegalArgumentException e) {
                if (c.socket != null) closeQuietly(c);
                return 0;
            }
            long handle = nextHandle++;
            connections.put(handle, c);
            return handle;
        }
    }

    @Implementation
    protected void jniGisServerDisconnect(long connection) {
        synchronized (LOCK) {
            log("jniGisServerDisconnect", connection);
            Connection c = connections.remove(connection);
            if (c == null) return;
            try {
                request(c, "BYE");
            } catch (IOException ignored) {
            }
            closeQuietly(c);
        }
    }

    @Implementation
    protected JniMapAccess.TMCMAPLISTITEM[] jniGisServerGetMapList(long connection, long type) {
        synchronized (LOCK) {
            log("jniGisServerGetMapList", connection, type);
            Connection c = connections.get(connection);
            if (c == null) return null;
            List<JniMapAccess.TMCMAPLISTITEM> items = new ArrayList<>();
            try {
                for (String line = request(c, "LIST " + type); !line.equals("END"); line = GisServerStub.readLine(c.in)) {
                    String[] w = line.split(" ", 6);
                    items.add(new JniMapAccess.TMCMAPLISTITEM(Integer.parseInt(w[1]), Integer.parseInt(w[2]),
                            Integer.parseInt(w[3]), Integer.parseInt(w[4]), w[5]));
                }
            } catch (IOException | RuntimeException e) {
                return null;
            }
            return items.toArray(new JniMapAccess.TMCMAPLISTITEM[0]);
        }
    }

    @Implementation
    protected String jniBuildAliasName(String mapName, String host, long port) {
        log("jniBuildAliasName", mapName, host, port);
        return "HOST#" + host + ":" + port + "/" + mapName;
    }

    /** Fetches "HOST#host:port/name" over an open connection to that server into the temporary path. */
    private static Doc fetchFromServer(String alias) {
        int colon = alias.lastIndexOf(':', alias.indexOf('/'));
        int slash = alias.indexOf('/');
        if (colon < 0 || slash < 0) return null;
        String host = alias.substring(5, colon);
        String port = alias.substring(colon + 1, slash);
        String name = alias.substring(slash + 1);
        for (Connection c : connections.values()) {
            if (!c.host.equals(host) || !String.valueOf(c.port).equals(port)) continue;
            try {
                String answer = request(c, "GET " + name);
                if (!answer.startsWith("DATA ")) return null;
                byte[] data = new byte[Integer.parseInt(answer.substring(5))];
                for (int n = 0; n < data.length; ) {
                    int r = c.in.read(data, n, data.length - n);
                    if (r < 0) return null;
                    n += r;
                }
                File file = new File(temporaryPath, new File(name).getName());
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(data);
                }
                return readDoc(file);
            } catch (IOException | RuntimeException e) {
                return null;
            }
        }
        return null;
    }
}
