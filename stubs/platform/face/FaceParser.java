// Stand-in for the maker's face (emoji) library (platform.face): every bracketed face code such as [smile] becomes one placeholder dot.
package platform.face;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replaces face codes written as a short bracketed word ("[xx]") with a small round yellow
 * placeholder image drawn in code.
 */
public final class FaceParser {

    private static final Pattern FACE_CODE = Pattern.compile("\\[[^\\[\\]\\s]{1,8}\\]");
    private static final int FACE_COLOR = 0xFFFFC928;
    private static final float FACE_SIZE_DP = 20f;

    private static FaceParser instance;

    private FaceParser() {
    }

    public static synchronized FaceParser getInstance() {
        if (instance == null) {
            instance = new FaceParser();
        }
        return instance;
    }

    /** Returns text with its face codes as ImageSpans; null text gives "". */
    public CharSequence parse(Context context, String text) {
        if (text == null) {
            return "";
        }
        SpannableString result = new SpannableString(text);
        int size = Math.round(FACE_SIZE_DP * context.getResources().getDisplayMetrics().density);
        Matcher m = FACE_CODE.matcher(text);
        while (m.find()) {
            ShapeDrawable face = new ShapeDrawable(new OvalShape());
            face.getPaint().setColor(FACE_COLOR);
            face.setIntrinsicWidth(size);
            face.setIntrinsicHeight(size);
            face.setBounds(0, 0, size, size);
            result.setSpan(new ImageSpan(face, ImageSpan.ALIGN_BOTTOM), m.start(), m.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result;
    }
}
