package net.elrivan.cdiscount.font;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

/**
 * Classe de centralisation des polices.
 */
public class Font {

    /** Map de cache contenant nos instances de Typeface */
    private static final Hashtable<String, Typeface> sCache = new Hashtable<String, Typeface>();

    /**
     * One Typeface per asset path, created on first request and reused after that. The lock
     * ensures only one instance is created per path. Each face keeps the style of its file.
     */
    public static Typeface get(final Context context, final String assetPath) {
        synchronized (sCache) {
            if (!sCache.containsKey(assetPath)) {
                // Creation d'une instance de la police
                final Typeface t = Typeface.create(Typeface.createFromAsset(context.getAssets(), assetPath), Typeface.NORMAL);
                // Ajout de l'instance dans la mappage de cache
                sCache.put(assetPath, t);
            }
            return sCache.get(assetPath);
        }
    }

    /** Fonte tahoma */
    public static final String FONT_TAHOMA = "fonts/tahoma.ttf";
    public static final String FONT_TAHOMA_BOLD = "fonts/tahoma_bold.ttf";

    public static final int FONT_TAHOMA_INDEX = 1;
    public static final int FONT_TAHOMA_BOLD_INDEX = 2;

    /**
     * Only FONT_TAHOMA_INDEX is handled; any other index, including FONT_TAHOMA_BOLD_INDEX,
     * returns null.
     */
    public static Typeface get(Context context, int index, int style) {
        switch (index) {
        case FONT_TAHOMA_INDEX:
            // The BOLD style picks the separate bold file; any other style uses the regular one.
            return style == Typeface.BOLD ?
                get(context, FONT_TAHOMA_BOLD) :
                get(context, FONT_TAHOMA);
        }
        return null;
    }
}
