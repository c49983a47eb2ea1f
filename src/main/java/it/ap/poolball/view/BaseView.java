/*
 * Base class for game screens; each keeps a link to the screen it was opened from, redraw flags
 * and a drawing surface. Rendering across threads is serialised by one static fair read-write
 * lock. beginRender takes its write side and endRender releases it, and the owning thread is
 * recorded so that render can nest inside an explicit begin/end pair. toXml writes a view and its
 * whole caller chain as nested XML. parseView rebuilds that chain through ViewFactory, calling
 * init before loadExtras on each view.
 */
package it.ap.poolball.view;

import it.ap.layer.platform.graphics.CanvasPainter;
import it.ap.layer.platform.graphics.NoEffect;
import it.ap.poolball.ViewFactory;
import it.ap.poolball.droid.Table;
import it.ap.poolball.model.PropertyStore;
import it.ap.poolball.view.xml.XmlNode;
import it.ap.poolball.view.xml.XmlNodeNotFoundException;
import it.ap.poolball.view.xml.XmlParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Un BaseView e' uno 'stato' del gioco (menu', partita, etc...)
 */
public abstract class BaseView {
    
    /**
     * Fairness grants the lock in arrival order; only the write side is used, so rendering is
     * exclusive.
     */
    private static final ReentrantReadWriteLock renderLock =
        new ReentrantReadWriteLock(true);
    
    /**
     * Thread currently between beginRender and endRender, or null; read and written only under
     * threadMonitor.
     */
    private static Thread renderThread = null;
    
    private static final Object threadMonitor = new Object();
    
    /**
     * The cast keeps only the low 8 bits of c as a signed byte before shifting. So 'A' (65) gives
     * 0x410100, while a char above 127 gives a negative result.
     */
    public static int packChar(final char c) {
        return (byte)c << 16 | 0x100;
    }
    
    /**
     * Only a node named view yields a view; any other node returns null. The caller subtree is
     * rebuilt recursively before init runs, and a missing caller element leaves caller null. Each
     * child of an extra element becomes a string entry keyed by its tag name. With no extra
     * element, loadExtras still receives an empty store.
     */
    private static BaseView buildView(final XmlNode node,
            final Table parentActivity, final NoEffect parentCanvas) {
        BaseView result = null;
        if ("view".equals(node.name)) {
                result = ViewFactory.createView((String)node.attributes.get("cl"));
                result.context = parentActivity;
                result.layer = parentCanvas;
                try {
                    final ArrayList children = node.getChild("caller").children;
                    result.caller = buildView((XmlNode)children.get(0), parentActivity, parentCanvas);
                } catch (XmlNodeNotFoundException ignore) {
                    result.caller = null;
                } catch (ArrayIndexOutOfBoundsException ignore) {
                    result.caller = null;
                }
                result.init();
                final PropertyStore extras = new PropertyStore();
                try {
                    final XmlNode extraNode = node.getChild("extra");
                    final ArrayList extraChildren = extraNode.children;
                    final Iterator it = extraChildren.iterator();
                    while (it.hasNext()) {
                        final XmlNode item = (XmlNode)it.next();
                        final String value = item.getText();
                        extras.putString(item.name, value);
                    }
                } catch (XmlNodeNotFoundException ignore) {
                }
                result.loadExtras(extras);
        }
        return result;
    }
    
    /**
     * The new view's caller is whatever the table shows now, so the view can return there. Context
     * and layer are set before init, so init may use them.
     */
    public static BaseView instantiate(final String clazz,
            final Table table, final NoEffect canvas) {
        final BaseView view = ViewFactory.createView(clazz);
        view.caller = table.getCurrentView();
        view.context = table;
        view.layer = canvas;
        view.init();
        return view;
    }

    public static BaseView parseView(final String xml,
            final Table parentActivity, final NoEffect parentCanvas) {
        final XmlParser parser = new XmlParser();
        // A negative parse result means the XML was rejected, and null is returned instead of a
        // view.
        if (parser.parse(xml) < 0) {
            return null;
        }
        return buildView(parser.root, parentActivity, parentCanvas);
    }
    
    public static boolean isLargeScreen(final BaseView subject) {
        return subject.getHeight() > 400;
    }
    
    /**
     * Must run on the thread that called beginRender, since only the holder can release the write
     * lock. Ownership is cleared before unlocking, so the next holder starts from null.
     */
    public static void endRender() {
        synchronized (threadMonitor) {
            renderThread = null;
        }
        renderLock.writeLock().unlock();
    }
    
    public static void beginRender() {
        renderLock.writeLock().lock();
        synchronized (threadMonitor) {
            renderThread = Thread.currentThread();
        }
    }
    
    public static boolean isRenderThread() {
        synchronized (threadMonitor) {
            return renderThread == Thread.currentThread();
        }
    }
    
    /**
     * Controller della vista precedente, se c'e'.
     */
    protected BaseView caller;

    /**
     * Set by requestRedraw and cleared when render starts.
     */
    private boolean dirty;
    
    /**
     * Copy of forceRedraw taken at the start of render, so draw can read it through wasForced.
     */
    private boolean previouslyForced = false;
    
    private boolean forceRedraw = false;
    
    protected ArrayList items = new ArrayList();
    
    protected NoEffect layer;
    
    public Table context;

    public void init() {
    }
    
    protected void loadExtras(final PropertyStore extras) {
    }
    
    protected PropertyStore createExtras() {
        return new PropertyStore();
    }
    
    public void update() {
    }
    
    public void onShow() {
    }

    public void keyPressed(final int keyCode) {
    }
    
    public void onSizeChanged() {
    }

    /**
     * Disegna il contenuto della vista.
     */
    public abstract void draw(CanvasPainter painter);

    public void onDestroy() {
    }

    public void onDragTo(final int y) {
    }
    
    public void onRelease(final int x, final int y) {
    }

    public void onTap(final int x, final int y) {
    }
    
    public void onLongPress(final int x, final int y) {
    }

    public void onPress(final int x, final int y) {
    }
    
    public void onPinch(final int x, final int y, final float scale) {
    }
    
    public void onDrag(final float dx, final float dy) {
    }
    
    public void onHide() {
    }

    public void keyReleased(final int keyCode) {
    }
    
    /**
     * Flags are reset before draw, so a requestRedraw issued while drawing marks the view dirty
     * again for the next frame. The lock is taken only when the current thread is not already the
     * recorded render thread, so an inner endRender cannot clear the outer pair's ownership. The
     * finally block releases the lock even if draw throws.
     */
    public final void render(final CanvasPainter painter) {
        dirty = false;
        previouslyForced = forceRedraw;
        forceRedraw = false;
        boolean mustLock = !isRenderThread();
        if (mustLock) {
            beginRender();
        }
        try {
            draw(painter);
        } finally {
            if (mustLock) {
                endRender();
            }
        }
    }
    
    public boolean isDirty() {
        return dirty;
    }

    /**
     * Passing false keeps any pending forced redraw instead of clearing it.
     */
    public final void requestRedraw(final boolean forceRedraw) {
        if (forceRedraw) {
            this.forceRedraw = forceRedraw;
        }
        dirty = true;
    }
    
    public final int getWidth() {
        return context.getWidth();
    }
    
    public final int getHeight() {
        return context.getHeight();
    }
    
    public final void requestForceRedraw() {
        forceRedraw = true;
    }
    
    public final boolean wasForced() {
        return previouslyForced;
    }
    
    /**
     * Produces the format that buildView reads, e.g. <view cl="a.B"><caller><view
     * cl="a.C"></view></caller></view>. Values escape & before <, so an inserted &lt; is not
     * turned into &amp;lt;. Keys are written unchanged as tag names.
     */
    public final String toXml() {
        final StringBuilder result = new StringBuilder();
        result.append("<view cl=\"");
        result.append(getClass().getName());
        result.append("\">");
        if (caller != null) {
            result.append("<caller>");
            final String xml = caller.toXml();
            result.append(xml);
            result.append("</caller>");
        }
        final PropertyStore extras = createExtras();
        if ((extras != null) && (extras.size() > 0)) {
            result.append("<extra>");
            final Set keys = extras.keys();
            Iterator it = keys.iterator();
            while (it.hasNext()) {
                final String key = (String)it.next();
                result.append("<");
                result.append(key);
                result.append(">");
                result.append(extras.getString(key).replace("&", "&amp;").replace("<", "&lt;"));
                result.append("</");
                result.append(key);
                result.append(">");
            }
            result.append("</extra>");
        }
        result.append("</view>");
        return result.toString();
    }
    
}
