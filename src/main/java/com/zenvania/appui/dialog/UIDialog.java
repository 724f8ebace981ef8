/*
 * Builds a floating form window from a JSON description and turns the user's answers into a result
 * string. getLayout sizes the window and calls _parse, which adds the OK and Cancel bar, checks
 * that "views" holds either only Page entries or only controls, and hands the JSON to
 * parseContentView. That method builds one scrollable panel per call, recursing once for each
 * top-level Page and calling a per-type builder such as labelParse, editParse or comboBoxParse for
 * each control entry. Every built control is recorded in mWidgetList, and after OK or Cancel
 * getResult walks that list in build order to produce a divider-joined string and, after OK, to
 * save the values to the config file that the JSON names, whose saved values had replaced each
 * control's JSON default when the dialog was built.
 */
package com.zenvania.appui.dialog;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.JavascriptInterface;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvania.appui.AbstractSpinerAdapter;
import com.zenvania.appui.AutoFixRadoiGroup;
import com.zenvania.appui.CustemSpinerAdapter;
import com.zenvania.appui.CustomAutoFixRadoiGroup;
import com.zenvania.appui.ExWebView;
import com.zenvania.appui.FixScrollView;
import com.zenvania.appui.SpinerPopWindow;
import com.zenvania.apputils.ContextFinder;
import com.zenvania.apputils.DeviceUtils;
import com.zenvania.apputils.DisplayUtils;
import com.zenvania.utils.ColorParser;
import com.zenvania.utils.FileUtils;
import com.zenvania.utils.ImageLoader;
import com.zenvania.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state for one JSON description: fields filled by _parse and parseContentView are read
 * later by the tab handler, the button handlers, the countdown and getResult. The JSON and
 * pictures are fixed by the constructor, and all building happens on the first pass through
 * getLayout.
 */
public class UIDialog extends DialogCommon {

    /**
     * Raw JSON given to the constructor; getLayout reads its "width" and "height" keys and _parse
     * reads the whole description, including "views", "style" and the top-level options.
     */
    private String m_json;

    /**
     * Directory that a "config" file name is joined to with "/"; when it is null, no settings file
     * is read, mSettingParamFilePath stays null and getResult writes nothing.
     */
    private String m_path;

    /**
     * Picture keys mapped to Base64-encoded image data; _parse decodes them into mPictureMap, and
     * controls name a picture by its key in "bg" or "src".
     */
    private Map<String, String> m_pictures;

    /**
     * Display density set in _parse; dp sizes are multiplied by it and cast to int, e.g. 45 dp
     * becomes 90 px at density 2.0 and 135 px at 3.0.
     */
    private double mDensity;

    /**
     * The RelativeLayout passed to _parse; tab clicks remove and add page panels in it, and the
     * combo box compares against its height to decide whether its list opens upward or downward.
     */
    private RelativeLayout mRootView;

    /**
     * Window type and extra window flags supplied by the constructor; getLayout copies the type
     * into the window parameters and ORs the flags onto FLAG_NOT_TOUCH_MODAL.
     */
    private int mFloatViewType;
    private int mFloatViewFlags;

    /**
     * Values accepted for a view's "type" key. Several constant names differ from their strings:
     * HorizonLayout matches "LinearLayout" and Web matches "WebView", so JSON must use the string
     * values.
     */
    static final String HorizonLayout = "LinearLayout";
    static final String RadioGroup = "RadioGroup";
    static final String CheckBoxGroup = "CheckBoxGroup";
    static final String Label = "Label";
    static final String Line = "Line";
    static final String Edit = "Edit";
    static final String Web = "WebView";
    static final String Page = "Page";
    static final String VERTICAL = "vertical";
    static final String ComboBox = "ComboBox";
    static final String Image = "Image";

    /**
     * JSON keys read from each view entry or from the top-level object; PARAMS_ID is also the key
     * written into each saved config entry.
     */
    static final String PARAMS_ID = "id";
    static final String PARAMS_TYPESET = "orientation";
    static final String PARAMS_SIZE = "size";
    static final String PARAMS_LIST = "list";
    static final String PARAMS_SELECT = "select";
    static final String PARAMS_TEXT = "text";
    static final String PARAMS_COLOR = "color";
    static final String PARAMS_ALIGN = "align";
    static final String PARAMS_PROMPT = "prompt";
    static final String PARAMS_KBTYPE = "kbtype";
    static final String PARAMS_URL = "url";
    static final String PARAMS_HEIGHT = "height";
    static final String PARAMS_WIDTH = "width";
    static final String PARAMS_COUNTDOWN = "countdown";
    static final String PARAMS_CANCELNAME = "cancelname";
    static final String PARAMS_OKNAME = "okname";
    static final String PARAMS_VALIGN = "valign";
    static final String PARAMS_BG = "bg";
    static final String PARAMS_EXTRA = "extra";
    static final String PARAMS_GOTO = "goto";
    static final String PARAMS_QQ = "qq";
    static final String PARAMS_SRC = "src";
    static final String PARAMS_RECT = "rect";
    static final String PARAMS_CONFIG = "config";
    static final String PARAMS_STYLE = "style";

    /**
     * Accepted "align" values; wherever align is read, anything other than right or center falls
     * back to left gravity.
     */
    static final String ALIGN_LEFT = "left";
    static final String ALIGN_CENTER = "center";
    static final String ALIGN_RIGHT = "right";

    /**
     * Accepted "valign" values for a LinearLayout row; parseContentView replaces any other value
     * with top before the row is built.
     */
    static final String VALIGN_TOP = "top";
    static final String VALIGN_CENTER= "center";
    static final String VALIGN_BOTTOM = "bottom";

    /**
     * Separators in the string getResult returns: every field after the OK/Cancel flag is preceded
     * by the first, and a field with an id is written as the id, the second divider, then the
     * value, e.g. "name:Bob".
     */
    static final String CONFIG_PARAM_DIVIDER = "®";
    static final String CONFIG_PARAM_ID_DIVIDER = ":";

    /**
     * SELECT_DIVIDER separates the checked indices of a CheckBoxGroup, both in its "select" input
     * such as "0@2" and in the value getResult reports for it.
     */
    static final String SELECT_DIVIDER = "@";
    static final String STRING_DIVIDER = ",";

    /**
     * Default margins in dp, multiplied by density before use; at density 2.0 a stacked control
     * gets 30 px on the left and right and 20 px above, and nothing below.
     */
    static final int LEFT_MARGIN = 15;
    static final int RIGHT_MARGIN = 15;
    static final int TOP_MARGIN = 10;
    static final int BOTTOM_MARGIN = 0;

    /**
     * Defaults for keys a view leaves out; DEFAULT_TEXT_COLOR is an "r,g,b" string passed to
     * ColorParser.parse like any colour key, and DEFAULT_TEXT_SIZE is used in sp.
     */
    static final String DEFAULT_ALIGN = "left";
    static final int DEFAULT_SELECT = 0;
    static final String DEFAULT_TEXT_COLOR = "0,0,0";
    static final int DEFAULT_TEXT_SIZE = 15;
    static final float DEFAULT_BACKGROUND_RADIUS = 15;

    /**
     * ARGB colours with the alpha byte first, so COLOR_TRANSPARENT is fully clear and the others
     * are opaque; grey is used for dividers and pressed buttons, blue for the selected tab and OK
     * text.
     */
    static final int COLOR_TRANSPARENT = 0x00000000;
    static final int COLOR_BLACK = 0xFF000000;
    static final int COLOR_DEFAULT_BACKGROUND = 0xFFFFFFFF;
    static final int COLOR_BLUE = 0xFF299EFE;
    static final int COLOR_DEEP_GREY = 0xFFA1A1A1;
    static final int COLOR_GREY = 0xFFE9E9E9;

    /**
     * Dialog width in pixels; getLayout stores the JSON width here before calling _parse, and a
     * value of 0 makes _parse use the display width instead.
     */
    private int m_width = 0;

    /**
     * 1 after OK, including an OK pressed by a finished countdown, and 0 after Cancel; getResult
     * writes it as the first field and saves settings only when it is 1.
     */
    private int mIsEdit = 0;

    /**
     * Decoded pictures by key; only entries whose data decoded to a bitmap are present, so every
     * lookup that finds a key gets a usable bitmap.
     */
    private Map<String, Bitmap> mPictureMap;

    /**
     * Counts Page entries that were built; each page marker is tagged with the count before it
     * increments, so the tag equals the page's tab index and its position in mContentViewList.
     */
    private int mPageCount = 0;

    /**
     * Maps a control id to its saved value, loaded once from the config file; an entry present
     * here replaces the control's JSON "text" or "select" value when the control is built.
     */
    private Map<String, String> mSettingParamsMap;

    /**
     * Full path of the config file; it is assigned before the file is read, so it stays set even
     * when reading fails, and getResult writes the collected values there after OK.
     */
    private String mSettingParamFilePath;



    /**
     * Set once the top-level JSON or any parsed panel has "style" equal to "custom", and never
     * cleared; controls then use absolute "rect" placement inside a RelativeLayout instead of
     * stacking in a vertical LinearLayout.
     */
    boolean isCustomStyle = false;

    /**
     * The horizontal row that holds one RelativeLayout per tab; it sits inside mTitleIndexLayout
     * so a long row can scroll sideways.
     */
    LinearLayout mTitleIndex;

    /**
     * Base OK label; the countdown appends the remaining seconds to it on each tick, e.g. "OK(3)",
     * so it must hold the plain label rather than the button's current text.
     */
    private String mOkName = "";

    /**
     * Scrollable 40 dp strip holding the tab row; its view id 1 anchors the divider placed below
     * it.
     */
    HorizontalScrollView mTitleIndexLayout;

    /**
     * 1 px grey line given id 2 under the strip; page panels are laid out below id 2, and it is
     * hidden together with the strip when there is only one tab.
     */
    View mTitleIndexDivider;

    /**
     * mViewWidth is three quarters of the dialog width; mViewTotalWidth is the full dialog width,
     * from which stacked controls subtract their left and right margins.
     */
    private int mViewWidth = 0;
    private int mViewTotalWidth = 0;

    /**
     * Index of the tab whose panel is attached to mRootView; getResult reports the Page marker
     * with the matching tag as "1" and every other page as "0".
     */
    private int mNowTabPosition = 0;

    /**
     * Tabs and page panels share indices: addTitleIndex tags each tab with its list position, and
     * the tab click uses that tag to pick the panel from mContentViewList.
     */
    ArrayList<RelativeLayout> mTitleTabList;
    ArrayList<HorizontalScrollView> mContentViewList;

    /**
     * kbtype values editParse recognises; any other value gets the same raw input type as ascii
     * but without its character filter.
     */
    private static String EDIT_NUMBER = "number";
    private static String EDIT_ASCII = "ascii";

    /**
     * Set when the JSON cannot be parsed, has no "views" key, or mixes Page entries with controls;
     * getResult then returns an empty string instead of reading any controls.
     */
    private boolean m_isUIParseError = false;

    /**
     * Bottom bar buttons built in _parse; the okname key and the countdown change mokButton's
     * text, and the countdown presses it when time runs out.
     */
    private TextView mokButton;

    private TextView mcancelButton;

    /**
     * This dialog's own group buttons, which the tab-switch refresh walks.
     */
    private ArrayList<View> refreshViewKey = new ArrayList<View>();

    /**
     * Default kbtype for an Edit that leaves it out, so such fields get numeric input with a
     * decimal point.
     */
    static final String DEFAULT_KBTYPE = EDIT_NUMBER;
    /**
     * Default button labels; the OK and Cancel texts are also used for the two buttons of the
     * confirmations opened by label links.
     */
    static String DEFAULT_TEXT_OK = "OK";
    static String DEFAULT_TEXT_CANCEL = "Cancel";

    /**
     * Countdown started only when the top-level JSON has a positive "countdown"; both button
     * handlers cancel it so it cannot press OK again after the dialog closes.
     */
    private CountDownTimer mCounter = null;

    /**
     * Messages for the confirmation shown before a label link opens; the ZH variants are used when
     * DeviceUtils.isLanguageZh is true, and the URL forms get the target appended.
     */
    static final String OPEN_URL_TIPS_ZH = "即将为你打开网址:";
    static final String OPEN_URL_TIPS_EN = "You will be directed to:";
    static final String OPEN_QQ_TIPS_ZH = "即将为你打开QQ";
    static final String OPEN_QQ_TIPS_EN = "You will be directed to QQ";

    /**
     * Every control and Page marker that getResult reads, in the order they were built; row
     * children come before later top-level entries, and a page's controls come before that page's
     * own marker.
     */
    private ArrayList<ScriptViewWidget> mWidgetList = new ArrayList<ScriptViewWidget>();

    /**
     * Full-size layer behind the content, inset 5 dp from the top and 45 dp from the bottom to
     * clear the button bar; a top-level "bg" picture is drawn on it.
     */
    View mCustomBackground;

    /**
     * Only stores its arguments; the JSON is first parsed when getLayout runs and calls _parse.
     */
    public UIDialog(String json, String path, Map<String, String> pictures,int floatViewType,int floatViewFlags) {
        m_json = json;
        m_path = path;
        m_pictures = pictures;
        mFloatViewFlags = floatViewFlags;
        mFloatViewType = floatViewType;
    }

    /**
     * Creates the tab strip the first time and resets mTitleTabList together with it; later calls
     * keep the existing strip and only make sure the tab list exists.
     */
    private void initTitleIndex(Context context){
        if(mTitleIndex == null){
            mTitleIndexLayout = new HorizontalScrollView(context);

            // The strip is 40 dp high, e.g. 80 px at density 2.0, and spans the full dialog width.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,(int)(40.0*mDensity));
            mTitleIndexLayout.setLayoutParams(params);
            mTitleIndexLayout.setHorizontalScrollBarEnabled(false);
            mTitleIndexLayout.setBackgroundDrawable(ImageLoader.getInstantce(context).getCustomBackground(DEFAULT_BACKGROUND_RADIUS,COLOR_DEFAULT_BACKGROUND));

            mTitleIndex = new LinearLayout(context);
            mTitleIndex.setOrientation(LinearLayout.HORIZONTAL);
            // Id 1 on the scroll strip is what mTitleIndexDivider's BELOW rule refers to, which in
            // turn anchors every page panel.
            mTitleIndexLayout.setId(1);
            mTitleIndex.setBackgroundColor(COLOR_TRANSPARENT);

            RelativeLayout.LayoutParams indexParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,(int)(40.0*mDensity));
            indexParams.setMargins(0, 0, 0, 0);
            mTitleIndex.setLayoutParams(indexParams);

            // A newly created strip starts with no tabs; the list itself is created by the null
            // check below.
            mTitleTabList = null;

            mTitleIndexLayout.addView(mTitleIndex);
        }
        if(mTitleTabList == null){
            mTitleTabList = new ArrayList<RelativeLayout>();
        }
    }

    /**
     * Adds one titled tab and then rebuilds the whole row, so every tab gets the same spacing; it
     * restyles the first tab as selected and shows the strip and divider only when there are two
     * or more tabs. It toggles mTitleIndexDivider, so _parse must create the divider before any
     * panel is parsed.
     */
    private void addTitleIndex(final Context context,String title){
        final double dp = context.getResources().getDisplayMetrics().density;

        if(mTitleIndex == null){
            initTitleIndex(context);
        }

        final RelativeLayout mTab = new RelativeLayout(context);

        mTab.setBackgroundDrawable(ImageLoader.getInstantce(context).getCustomBackground(DEFAULT_BACKGROUND_RADIUS,COLOR_DEFAULT_BACKGROUND));
        // The tag is the tab's index, which equals the index of its panel in mContentViewList
        // because parseContentView adds each page panel just before calling this method.
        mTab.setTag(mTitleTabList.size());

        RelativeLayout.LayoutParams tab_text_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        tab_text_params.addRule(RelativeLayout.CENTER_IN_PARENT);

        TextView titleText = new TextView(context);
        titleText.setText(title);
        titleText.setTextColor(COLOR_BLACK);
        titleText.setTextSize(13);
        titleText.setSingleLine(true);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        // Id 1 inside each tab lets the click handler and the first-tab styling find the title
        // with findViewById(1).
        titleText.setId(1);

        RelativeLayout.LayoutParams titleDividerParams =
                new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,(int)(3.0*dp));
        titleDividerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        mTab.addView(titleText,tab_text_params);

        mTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the current tab does nothing; otherwise every title is reset to plain
                // 13 sp black, the clicked one becomes bold 14 sp blue, and the old panel is
                // swapped for the clicked tab's panel.
                if (mNowTabPosition != (Integer) v.getTag()) {
                    for (RelativeLayout rl : mTitleTabList) {
                        TextView tv = (TextView) rl.findViewById(1);
                        tv.setTextColor(COLOR_BLACK);
                        tv.setTextSize(13);
                        tv.getPaint().setFakeBoldText(false);
                    }
                    TextView tv = (TextView) v.findViewById(1);
                    tv.setTextColor(COLOR_BLUE);
                    tv.setTextSize(14);
                    tv.getPaint().setFakeBoldText(true);
                    // The old panel has to be removed before mNowTabPosition changes, because only
                    // the current index still names the panel that is attached.
                    mRootView.removeView(mContentViewList.get(mNowTabPosition));
                    mNowTabPosition = (Integer) v.getTag();
                    mRootView.addView(mContentViewList.get(mNowTabPosition));

                    // For stacked layouts, 100 ms after the swap each remembered group button is
                    // hidden and shown again, which requests a fresh layout of its group now that
                    // its panel is attached.
                    if(!isCustomStyle) {
                        Handler handler = new Handler(mRootView.getContext().getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (refreshViewKey != null) {
                                    for (View view : refreshViewKey) {
                                        view.setVisibility(View.GONE);
                                        view.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }, 100);
                    }
                }
            }
        });

        mTitleTabList.add(mTab);

        int width = mViewWidth/3;

        // All tabs are removed and re-added so the shared tab_params apply to old and new tabs
        // alike.
        mTitleIndex.removeAllViews();

        LinearLayout.LayoutParams tab_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        // Each tab sits 15 dp from its left neighbour and 5 dp from its right one, e.g. 30 px and
        // 10 px at density 2.0.
        tab_params.leftMargin = (int)(LEFT_MARGIN*dp);
        tab_params.rightMargin = (int)(5*dp);

        for(final RelativeLayout rl:mTitleTabList){
            mTitleIndex.addView(rl, tab_params);
        }

        // The first tab is styled as selected every time a tab is added, matching the first panel
        // that _parse attaches and mNowTabPosition's starting value of 0.
        TextView tv = (TextView) mTitleTabList.get(0).findViewById(1);
        tv.setTextColor(COLOR_BLUE);
        tv.setTextSize(14);
        tv.getPaint().setFakeBoldText(true);

        // With a single tab, as in a control-only dialog, the strip and divider are hidden so the
        // content starts just below the empty strip area.
        if(mTitleTabList.size() == 1){
            mTitleIndexLayout.setVisibility(View.GONE);
            mTitleIndexDivider.setVisibility(View.GONE);
        }
        else{
            mTitleIndexLayout.setVisibility(View.VISIBLE);
            mTitleIndexDivider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the whole dialog into rootView: it decodes the pictures, creates the background
     * layer, tab strip, divider and button bar, checks the shape of "views", then builds either
     * one panel per page or a single panel of controls. A JSONException stops the build and marks
     * the dialog as failed instead of propagating.
     */
    private void _parse(final RelativeLayout rootView) {
        try {
            final Context context = ContextFinder.getApplication();

            // Each Base64 value is decoded to bytes and then to a bitmap; the map is rebuilt from
            // m_pictures on each call.
            mPictureMap = new HashMap<String, Bitmap>();
            for (Map.Entry<String, String> entry : m_pictures.entrySet()) {
                byte[] bytes = Base64.decode(entry.getValue(), Base64.DEFAULT);
                // An undecodable picture is left out, so controls that name it treat its key as
                // unknown.
                Bitmap bitmap  = BitmapFactory.decodeStream(new ByteArrayInputStream(bytes));
                if (bitmap != null) {
                    mPictureMap.put(entry.getKey(),bitmap);
                }
            }
            mRootView = rootView;

            mContentViewList = new ArrayList<HorizontalScrollView>();

            mDensity = context.getResources().getDisplayMetrics().density;

            WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);

            // m_width is 0 when the JSON gave no size, so the dialog then spans the display width.
            if (m_width == 0) {
                m_width = wm.getDefaultDisplay().getWidth();
            }

            mViewTotalWidth = m_width;
            mCustomBackground = new View(context);
            mCustomBackground.setBackgroundColor(0x00FFFFFF);
            RelativeLayout.LayoutParams customBackgroundParams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // The 5 dp top and 45 dp bottom insets keep the background layer off the button bar,
            // which is 45 dp tall.
            customBackgroundParams.setMargins(0, (int)(5.0 * mDensity),0, (int)(45.0 * mDensity));
            mCustomBackground.setLayoutParams(customBackgroundParams);
            rootView.addView(mCustomBackground);

            // e.g. a 1080 px wide dialog gives mViewWidth 810.
            mViewWidth = (int)(m_width*0.75);

            // The strip must exist before the divider and panels that are positioned by its id,
            // and before addTitleIndex runs during parsing.
            initTitleIndex(context);

            rootView.addView(mTitleIndexLayout);

            // The divider is created here, before any panel is parsed, because addTitleIndex shows
            // or hides it.
            mTitleIndexDivider = new View(context);
            mTitleIndexDivider.setBackgroundColor(COLOR_GREY);
            RelativeLayout.LayoutParams mTitleIndexDividerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,(int)(1.0 * mDensity));

            mTitleIndexDivider.setId(2);
            mTitleIndexDividerParams.addRule(RelativeLayout.BELOW,1);
            mTitleIndexDivider.setLayoutParams(mTitleIndexDividerParams);
            rootView.addView(mTitleIndexDivider);
            rootView.setBackgroundDrawable(ImageLoader.getInstantce(context).getCustomBackground(DEFAULT_BACKGROUND_RADIUS,COLOR_DEFAULT_BACKGROUND));
            mokButton = new TextView(context);
            mcancelButton = new TextView(context);
            View mDividerLine = new View(context);
            View mDividerLine2 = new View(context);
            mDividerLine.setBackgroundColor(COLOR_GREY);
            mDividerLine2.setBackgroundColor(COLOR_GREY);
            // The horizontal line spans the dialog and sits 45 dp above the bottom edge, just over
            // the buttons; the vertical line is 45 dp tall and centred between the two buttons.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(m_width, (int)(1.0 * mDensity));
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams((int)(1.0 * mDensity), (int)(45.0 * mDensity));
            params.setMargins((int)(0.0 * mDensity), 0, 0, (int)(45.0 * mDensity));
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mDividerLine.setLayoutParams(params);
            mDividerLine2.setLayoutParams(params2);
            // Each button takes half the dialog width and 45 dp of height, e.g. 540 by 90 px for a
            // 1080 px dialog at density 2.0; OK is pinned bottom left and Cancel bottom right.
            RelativeLayout.LayoutParams okParams = new RelativeLayout.LayoutParams((int)((m_width / 2) - (0.0 * mDensity)), (int)(45.0 * mDensity));
            RelativeLayout.LayoutParams cancelParams = new RelativeLayout.LayoutParams((int)((m_width / 2) - (0.0 * mDensity)), (int)(45.0 * mDensity));
            okParams.setMargins((int)(0.0 * mDensity), 0, 0, (int)(0.0 * mDensity));
            cancelParams.setMargins(0, 0, (int)(0.0 * mDensity), (int)(0.0 * mDensity));
            okParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            okParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            cancelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            cancelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mokButton.setLayoutParams(okParams);
            mcancelButton.setLayoutParams(cancelParams);
            mOkName = DEFAULT_TEXT_OK;
            mokButton.setBackgroundColor(0x00FFFFFF);
            mokButton.setText(mOkName);
            mokButton.setTextColor(COLOR_BLUE);
            mokButton.setTextSize(16);
            mokButton.setGravity(Gravity.CENTER);
            // The touch handlers only swap between the grey pressed background and the white one
            // on release or cancel; they return false so the click listeners below still receive
            // the tap.
            mokButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        mokButton.setBackgroundDrawable(ImageLoader.getInstantce(context).getCustomBackgroundLeftBottom(
                                0,0,0,DEFAULT_BACKGROUND_RADIUS,COLOR_GREY));
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        mokButton.setBackgroundDrawable(ImageLoader.getInstantce(context).getCustomBackgroundLeftBottom(
                                0,0,0,DEFAULT_BACKGROUND_RADIUS,COLOR_DEFAULT_BACKGROUND));
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        mokButton.setBackgroundDrawable(ImageLoader.getInstantce(context).getCustomBackgroundLeftBottom(
                                0,0,0,DEFAULT_BACKGROUND_RADIUS,COLOR_DEFAULT_BACKGROUND));
                    }
                    return false;
                }
            });
            mcancelButton.setText(DEFAULT_TEXT_CANCEL);
            mcancelButton.setTextColor(COLOR_DEEP_GREY);
            mcancelButton.setTextSize(16);
            mcancelButton.setGravity(Gravity.CENTER);
            mcancelButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        mcancelButton.setBackgroundDrawable(ImageLoader.getInstantce(context).getCustomBackgroundLeftBottom(
                                0,0,DEFAULT_BACKGROUND_RADIUS,0,COLOR_GREY));
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        mcancelButton.setBackgroundDrawable(ImageLoader.getInstantce(context).getCustomBackgroundLeftBottom(
                                0,0,DEFAULT_BACKGROUND_RADIUS,0,COLOR_DEFAULT_BACKGROUND));
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        mcancelButton.setBackgroundDrawable(ImageLoader.getInstantce(context).getCustomBackgroundLeftBottom(
                                0,0,DEFAULT_BACKGROUND_RADIUS,0,COLOR_DEFAULT_BACKGROUND));
                    }
                    return false;
                }
            });
            // OK stops any countdown, records 1 for getResult and closes through the inherited
            // close().
            mokButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCounter != null) {
                        mCounter.cancel();
                    }
                    mIsEdit = 1;
                    close();
                }
            });
            // Cancel does the same but records 0, so getResult reports 0 first and no settings are
            // written.
            mcancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mCounter != null) {
                        mCounter.cancel();
                    }
                    mIsEdit = 0;
                    close();
                }
            });
            rootView.addView(mokButton);
            rootView.addView(mcancelButton);
            rootView.addView(mDividerLine);
            rootView.addView(mDividerLine2);
            // The "views" array is first scanned only to classify entries: any entry typed Page
            // sets hasPage, any other typed entry sets hasControl, and entries without "type"
            // count as neither.
            JSONObject jsObj = new JSONObject(m_json);
            boolean hasControl = false;
            boolean hasPage = false;
            // With no "views" key the dialog is marked failed, and since both flags stay false
            // neither branch below builds content.
            if (!jsObj.has("views")) {
                m_isUIParseError = true;
            }
            else{
                JSONArray jsonArray = jsObj.getJSONArray("views");

                if(jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        if (jsonObj.has("type")) {
                            String type = jsonObj.getString("type");
                            if (type.equals(Page)) {
                                hasPage = true;
                            } else {
                                hasControl = true;
                            }
                        }
                    }
                    // Mixing pages and controls is an error; since both flags are then true,
                    // neither build branch below runs and only the buttons and strip remain.
                    if (hasControl && hasPage) {
                        m_isUIParseError = true;
                    }
                }
                else{
                    m_isUIParseError = true;
                }
            }

            // The style is read before building so every control, including those inside pages,
            // uses custom placement when the top level asks for it.
            if(jsObj.has(PARAMS_STYLE) && jsObj.getString(PARAMS_STYLE).equals("custom")) {
                isCustomStyle = true;
            }

            // Pages only: the recursive parse fills mContentViewList and the tabs, and the first
            // panel is attached to match the first highlighted tab.
            if(hasPage && !hasControl){
                parseContentView(context, m_json, m_path, true);
                initTitleIndex(context);
                // initTitleIndex here only ensures the tab list exists. The strip was already
                // built. Pages without "views" add no content; when no page has any, only the
                // buttons stay.
                if (!mContentViewList.isEmpty()) {
                    rootView.addView(mContentViewList.get(0));
                }
            }
            else if(!hasPage && hasControl) {
                // Controls only: one untitled tab is added and stays hidden, and the single panel
                // is attached directly without going into mContentViewList, so tab clicks never
                // reach it.
                addTitleIndex(context, "");
                rootView.addView(parseContentView(context, m_json, m_path, true));
            }

        }catch (JSONException ex) {
            // A malformed description leaves whatever views were already added and marks the
            // result as failed, so getResult returns an empty string.
            ex.printStackTrace();
            m_isUIParseError = true;
        }
    }

    /**
     * Builds one panel from a JSON object and returns it, nesting a horizontal scroll view around
     * a vertical FixScrollView around the layout that receives the controls. It runs with isMain
     * true for the top-level JSON and recursively with isMain false for each Page, and only the
     * top-level call applies okname, countdown, cancelname and bg. Every control built is recorded
     * in mWidgetList; JSONExceptions from view entries pass to the caller.
     */
    private HorizontalScrollView parseContentView(Context context,String json,String path,boolean isMain)throws JSONException{

        HorizontalScrollView mContentView = new HorizontalScrollView(context);

        FixScrollView mScrollView = new FixScrollView(context);


        // The same params object is used for both scroll views: fill the space below the divider
        // with id 2 and stop 45 dp above the bottom, clear of the buttons.
        RelativeLayout.LayoutParams customParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        customParams.setMargins(0, 0, 0, (int)(45.0*mDensity));
        customParams.addRule(RelativeLayout.BELOW,2);
        mContentView.setLayoutParams(customParams);
        mContentView.setBackgroundColor(0x00f2f2f2);
        mContentView.setFillViewport(true);

        mScrollView.setLayoutParams(customParams);
        mScrollView.setBackgroundColor(0x00f2f2f2);

        mContentView.addView(mScrollView);


        ViewGroup rootView = null;
        JSONObject jsObj = new JSONObject(json);

        // Without any style, controls stack in a vertical LinearLayout; "custom" switches to a
        // RelativeLayout and turns isCustomStyle on for every later control; any other style value
        // also gives the vertical layout.
        if(jsObj.has(PARAMS_STYLE) == false && isCustomStyle == false) {
            rootView = new LinearLayout(context);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            rootView.setLayoutParams(params);
            ((LinearLayout) rootView).setOrientation(LinearLayout.VERTICAL);
            mScrollView.removeAllViews();
            mScrollView.addView(rootView);
        }
        else{
            if(isCustomStyle == true || jsObj.getString(PARAMS_STYLE).equals("custom") == true ){

                isCustomStyle = true;
                rootView = new RelativeLayout(context);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                rootView.setLayoutParams(params);
                mScrollView.removeAllViews();
                mScrollView.addView(rootView);
            }
            else{
                rootView = new LinearLayout(context);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                rootView.setLayoutParams(params);
                ((LinearLayout) rootView).setOrientation(LinearLayout.VERTICAL);
                mScrollView.removeAllViews();
                mScrollView.addView(rootView);
            }
        }

        // The config file is read at most once per dialog, by the first panel that names one while
        // a path is set; "config" keys on later panels are ignored.
        if(jsObj.has(PARAMS_CONFIG) && mSettingParamFilePath==null && path != null){
            try {
                // For a path p and config name c the file is p/c; it must hold a JSON array of
                // objects with "id" and "value", the same shape getResult writes back.
                mSettingParamFilePath = path + "/" + jsObj.getString(PARAMS_CONFIG);
                String json2 = FileUtils.readFile(mSettingParamFilePath, "UTF-8").toString();
                // An empty file leaves mSettingParamsMap null, so JSON defaults are used; any read
                // or parse failure is printed and the defaults stay in effect.
                if(json2.length() != 0){
                    mSettingParamsMap = new HashMap<String, String>();
                    JSONArray jsonArray = new JSONArray(json2);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        mSettingParamsMap.put(jsonArray.getJSONObject(i).getString(PARAMS_ID), jsonArray.getJSONObject(i).getString("value"));
                    }
                }
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        }

        if(jsObj.has(PARAMS_OKNAME) && isMain) {
            // Stored as well as shown, because the countdown rebuilds the label from mOkName on
            // every tick.
            mOkName = "" + jsObj.getString(PARAMS_OKNAME);
            mokButton.setText(mOkName);
        }

        // A positive countdown in seconds starts a one-second timer; zero, a negative value or a
        // non-integer starts none, and a parse failure is only logged.
        if(jsObj.has(PARAMS_COUNTDOWN) && isMain) {
            try {
                int time = jsObj.getInt(PARAMS_COUNTDOWN);
                if (time > 0) {
                    // e.g. countdown 5 runs 5000 ms; each tick shows the label with the whole
                    // seconds left, using integer division so 2999 ms shows 2, and on finish OK is
                    // pressed programmatically, which records 1 and closes.
                    mCounter = new CountDownTimer(time * 1000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            String text = mOkName + "(" + millisUntilFinished / 1000 + ")";
                            mokButton.setText(text);
                        }

                        @Override
                        public void onFinish() {
                            mokButton.performClick();
                        }
                    };
                    mCounter.start();
                }
            }
            catch (Exception e) {
                Log.w("TEngine", Log.getStackTraceString(e));
            }
        }

        if(jsObj.has(PARAMS_CANCELNAME) && isMain) {
            mcancelButton.setText("" + jsObj.getString(PARAMS_CANCELNAME));
        }

        if(jsObj.has(PARAMS_BG) && isMain) {
            // A top-level bg that is not a decoded picture key is ignored here; colours and URLs
            // are only handled for labels.
            if (mPictureMap.containsKey(jsObj.get(PARAMS_BG))) {
                mCustomBackground.setBackgroundDrawable(new BitmapDrawable(mPictureMap.get(jsObj.get(PARAMS_BG))));
            }
        }

        JSONArray jsonArray = null;
        // A "views" value of JSON null, whose string form is "null", is treated like a missing
        // key, so the panel stays empty.
        if (jsObj.has("views") && !jsObj.get("views").toString().equals("null")) {
            jsonArray = jsObj.optJSONArray("views");
        }
        if(jsonArray != null) {
            // Each typed entry is read into local values and passed to its builder; untyped
            // entries and unknown types produce no view and no widget.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                if (jsonObj.has("type")) {
                    String type = jsonObj.getString("type");
                    View view = null;
                    if (type.equals(Label)) {

                        String text = (jsonObj.has(PARAMS_TEXT)) ? jsonObj.getString(PARAMS_TEXT) : "";
                        int sizep = 0;
                        if (jsonObj.has(PARAMS_SIZE)) {
                            sizep = jsonObj.getInt(PARAMS_SIZE);
                        }
                        String align = (jsonObj.has(PARAMS_ALIGN)) ? jsonObj.getString(PARAMS_ALIGN) : DEFAULT_ALIGN;
                        String colorp = (jsonObj.has(PARAMS_COLOR)) ? jsonObj.getString(PARAMS_COLOR) : DEFAULT_TEXT_COLOR;
                        int colorInt = ColorParser.parse(colorp);

                        String extra = null;
                        String bg = "";

                        int marginLeft = 0;
                        int marginTop = 0;
                        int width = 0;
                        int height = 0;

                        // In custom style "rect" gives left, top, width and height in pixels, e.g.
                        // "10,20,200,abc" gives 10, 20, 200 and 0; missing or non-numeric parts
                        // stay 0 and parts past the fourth are ignored.
                        if(isCustomStyle && jsonObj.has(PARAMS_RECT)){
                            String[] rect = jsonObj.getString(PARAMS_RECT).split(",");
                            for(int j=0;j<rect.length;j++){
                                if(j == 0){
                                    marginLeft = 0;
                                    try {
                                        marginLeft = (StringUtils.isNumeric(rect[j])) ? Integer.parseInt(rect[j]) : 0;
                                    }
                                    catch (Exception ex){

                                    }
                                }
                                else if(j == 1){
                                    marginTop = 0;
                                    try {
                                        marginTop = (StringUtils.isNumeric(rect[j])) ? Integer.parseInt(rect[j]) : 0;
                                    }
                                    catch (Exception ex){

                                    }
                                }
                                else if(j == 2){
                                    width = 0;
                                    try {
                                        width = (StringUtils.isNumeric(rect[j])) ? Integer.parseInt(rect[j]) : 0;
                                    }
                                    catch (Exception ex){

                                    }
                                }
                                else if(j == 3){
                                    height = 0;
                                    try {
                                        height = (StringUtils.isNumeric(rect[j])) ? Integer.parseInt(rect[j]) : 0;
                                    }
                                    catch (Exception ex){

                                    }
                                }
                            }
                        }

                        if (jsonObj.has(PARAMS_EXTRA)) {
                            extra = jsonObj.getString(PARAMS_EXTRA);
                        }

                        if (jsonObj.has(PARAMS_BG)) {
                            bg = jsonObj.getString(PARAMS_BG);
                        }


                        // Labels have no inner tag lookup, so the returned TextView itself becomes
                        // the widget view; getResult skips Label widgets.
                        view = labelParse(context, text, bg, sizep, align, extra, colorInt,
                                marginLeft, marginTop, width, height, false);
                    }
                    else if (type.equals(RadioGroup)) {

                        String id = "";
                        if(jsonObj.has(PARAMS_ID)){
                            id = jsonObj.getString(PARAMS_ID);
                        }
                        boolean isVertival = false;
                        if (jsonObj.has(PARAMS_TYPESET) && jsonObj.getString(PARAMS_TYPESET).equals(VERTICAL)) {
                            isVertival = true;

                        }
                        int sizep = 0;
                        if (jsonObj.has(PARAMS_SIZE)) {
                            sizep = jsonObj.getInt(PARAMS_SIZE);
                        }

                        // A missing colour is passed as "0" to ColorParser.parse; radioGroupParse
                        // draws black text whenever the parsed colour is 0.
                        String colorInt = (jsonObj.has(PARAMS_COLOR)) ? jsonObj.getString(PARAMS_COLOR) : "0";

                        String listStr;
                        String list = (jsonObj.has(PARAMS_LIST)) ? jsonObj.getString(PARAMS_LIST) : "";
                        String check;
                        if (jsonObj.has(PARAMS_SELECT)) {
                            check = jsonObj.getString(PARAMS_SELECT);
                        }
                        else{
                            check = "0";
                        }

                        listStr = list;

                        int marginLeft = 0;
                        int marginTop = 0;
                        int width = 0;
                        int height = 0;

                        // Same rect parsing as for Label: left, top, width and height in pixels,
                        // with 0 for anything missing or non-numeric.
                        if(isCustomStyle && jsonObj.has(PARAMS_RECT)){
                            String[] rect = jsonObj.getString(PARAMS_RECT).split(",");
                            for(int j=0;j<rect.length;j++){
                                if(j == 0){
                                    marginLeft = 0;
                                    try {
                                        marginLeft = (StringUtils.isNumeric(rect[j])) ? Integer.parseInt(rect[j]) : 0;
                                    }
                                    catch (Exception ex){

                                    }
                                }
                                else if(j == 1){
                                    marginTop = 0;
                                    try {
                                        marginTop = (StringUtils.isNumeric(rect[j])) ? Integer.parseInt(rect[j]) : 0;
                                    }
                                    catch (Exception ex){

                                    }
                                }
                                else if(j == 2){
                                    width = 0;
                                    try {
                                        width = (StringUtils.isNumeric(rect[j])) ? Integer.parseInt(rect[j]) : 0;
                                    }
                                    catch (Exception ex){

                                    }
                                }
                                else if(j == 3){
                                    height = 0;
                                    try {
                                        height = (StringUtils.isNumeric(rect[j])) ? Integer.parseInt(rect[j]) : 0;
                                    }
                                    catch (Exception ex){

                                    }
                                }
                            }
                        }

                        ArrayList<String> mList = new ArrayList<String>();
                        // The list is split on commas, so "Red,Green,Blue" gives three buttons; a
                        // missing list splits to a single empty entry.
                        String[] list2 = listStr.split(",");
                        for(int j=0;j<list2.length;j++){
                            mList.add(list2[j]);
                        }

                        // A saved value for this id replaces "select", and a non-numeric value
                        // from either source falls back to index 0.
                        if(mSettingParamsMap != null && mSettingParamsMap.containsKey(id)){
                            check = mSettingParamsMap.get(id);
                        }

                        if(StringUtils.isNumeric(check) == false){
                            check = "0";
                        }

                        view = radioGroupParse(context, sizep, Integer.parseInt(check),
                                ColorParser.parse(colorInt), mList, marginLeft, marginTop, width, height, isVertival, false);

                    }
                    else if (type.equals(CheckBoxGroup)) {

                        String id = "";
                        if(jsonObj.has(PARAMS_ID)){
                            id = jsonObj.getString(PARAMS_ID);
                        }
                        String colorInt = "0";
                        if (jsonObj.has(PARAMS_COLOR)) {
                            colorInt = jsonObj.getString(PARAMS_COLOR);
                        }

                        boolean isVertival = false;
                        if (jsonObj.has(PARAMS_TYPESET) && jsonObj.getString(PARAMS_TYPESET).equals(VERTICAL)) {
                            isVertival = true;
                        }

                        int sizep = 0;
                        if (jsonObj.has(PARAMS_SIZE)) {
                            sizep = jsonObj.getInt(PARAMS_SIZE);
                        }

                        String listStr;
                        String list = (jsonObj.has(PARAMS_LIST)) ? jsonObj.getString(PARAMS_LIST) : "";
                        // Without "select" and without a saved value, no box starts checked.
                        String check = (jsonObj.has(PARAMS_SELECT)) ? jsonObj.getString(PARAMS_SELECT) : "";

                        listStr = list;

                        // A saved value replaces the JSON selection entirely, so boxes checked
                        // only by "select" start unchecked when a saved value exists.
                        if(mSettingParamsMap != null && mSettingParamsMap.containsKey(id)){
                            check = mSettingParamsMap.get(id);
                        }
                        ArrayList<String> mList = new ArrayList<String>();
                        String[] list2 = listStr.split(",");
                        for (int j = 0; j < list2.length; j++) {
                            mList.add(list2[j]);
                        }

                        int marginLeft = 0;
                        int marginTop = 0;
                        int width = 0;
                        int height = 0;

                        // Same rect parsing as for Label: left, top, width and height in pixels,
                        // with 0 for anything missing or non-numeric.
                        if(isCustomStyle && jsonObj.has(PARAMS_RECT)){
                            String[] rect = jsonObj.getString(PARAMS_RECT).split(",");
                            for(int j=0;j<rect.length;j++){
                                if(j == 0){
                                    marginLeft = 0;
                                    try {
                                        marginLeft = (StringUtils.isNumeric(rect[j])) ? Integer.parseInt(rect[j]) : 0;
                                    }
                                    catch (Exception ex){

                                    }
                                }
                                else if(j == 1){
                                    marginTop = 0;
                                    try {
                                        marginTop = (StringUtils.isNumeric(rect[j])) ? Integer.parseInt(rect[j]) : 0;
                                    }
                                    catch (Exception ex){

                                    }
                                }
                                else if(j == 2){
                                    width = 0;
                                    try {
                                        width = (StringUtils.isNumeric(rect[j])) ? Integer.parseInt(rect[j]) : 0;
                                    }
                                    catch (Exception ex){

                                    }
                                }
                                else if(j == 3){
                                    height = 0;
                                    try {
                                        height = (StringUtils.isNumeric(rect[j])) ? Integer.parseInt(rect[j]) : 0;
                                    }
                                    catch (Exception ex){

                                    }
                                }
                            }
                        }


                        // The selection splits on "@", e.g. "0@2" checks the first and third
                        // boxes; empty and non-numeric parts are skipped, so a trailing divider is
                        // harmless.
                        ArrayList<Integer> mCheck = new ArrayList<Integer>();
                        String[] list3 = check.split(SELECT_DIVIDER);
                        for (int j = 0; j < list3.length; j++) {
                            if(list3[j].length()!=0 && StringUtils.isNumeric(list3[j])) {
                                mCheck.add(Integer.parseInt(list3[j]));
                            }
                        }

                        view = checkboxGroupParse(context, sizep, ColorParser.parse(colorInt),
                                mCheck, mList, marginLeft, marginTop, width, height, isVertival, false);

                    }
                    else if (type.equals(Edit)) {

                        String id = "";
                        if(jsonObj.has(PARAMS_ID)){
                            id = jsonObj.getString(PARAMS_ID);
                        }

                        String text = (jsonObj.has(PARAMS_TEXT)) ? jsonObj.getString(PARAMS_TEXT) : "";

                        String prompt = (jsonObj.has(PARAMS_PROMPT)) ? jsonObj.getString(PARAMS_PROMPT) : "";

                        int sizep = 0;
                        if (jsonObj.has(PARAMS_SIZE)) {
                            sizep = jsonObj.getInt(PARAMS_SIZE);
                        }

                        String align = (jsonObj.has(PARAMS_ALIGN)) ? jsonObj.getString(PARAMS_ALIGN) : DEFAULT_ALIGN;

                        String color = (jsonObj.has(PARAMS_COLOR)) ? jsonObj.getString(PARAMS_COLOR) : DEFAULT_TEXT_COLOR;

                        int marginLeft = 0;
                        int marginTop = 0;
                        int height = 0;
                        int width_view = 0;
                        // Same rect parsing as for Label, with the third part going into
                        // width_view.
                        if(isCustomStyle && jsonObj.has(PARAMS_RECT)){
                            String[] rect = jsonObj.getString(PARAMS_RECT).split(",");
                            for(int j=0;j<rect.length;j++){
                                if(j == 0){
                                    marginLeft = 0;
                                    try {
                                        marginLeft = (StringUtils.isNumeric(rect[j])) ? Integer.parseInt(rect[j]) : 0;
                                    }
                                    catch (Exception ex){

                                    }
                                }
                                else if(j == 1){
                                    marginTop = 0;
                                    try {
                                        marginTop = (StringUtils.isNumeric(rect[j])) ? Integer.parseInt(rect[j]) : 0;
                                    }
                                    catch (Exception ex){

                                    }
                                }
                                else if(j == 2){
                                    width_view = 0;
                                    try {
                                        width_view = (StringUtils.isNumeric(rect[j])) ? Integer.parseInt(rect[j]) : 0;
                                    }
                                    catch (Exception ex){

                                    }
                                }
                                else if(j == 3){
                                    height = 0;
                                    try {
                                        height = (StringUtils.isNumeric(rect[j])) ? Integer.parseInt(rect[j]) : 0;
                                    }
                                    catch (Exception ex){

                                    }
                                }
                            }
                        }

                        String kbtype = (jsonObj.has(PARAMS_KBTYPE)) ? jsonObj.getString(PARAMS_KBTYPE) : DEFAULT_KBTYPE;

                        // A saved value replaces the Edit's initial "text"; the prompt is still
                        // shown as the hint when the field is empty.
                        String value = text;
                        if (mSettingParamsMap != null && mSettingParamsMap.containsKey(id)) {
                            value = mSettingParamsMap.get(id);
                        }
                        view = editParse(context, prompt, value, sizep, align,
                                kbtype, ColorParser.parse(color), marginLeft, marginTop, width_view, height, false);
                    }
                    else if (type.equals(HorizonLayout)) {
                        int widthp = 0;
                        int heightp = 0;
                        String valignp = VALIGN_TOP;
                        JSONArray childJsonArray = null;
                        // A row is built only when it has a non-null "views" array and non-zero
                        // width and height; otherwise the entry adds no view and no widget.
                        if (jsonObj.has("views")) {
                            if (!jsonObj.get("views").toString().equals("null")) {
                                childJsonArray = jsonObj.optJSONArray("views");
                            }
                            if (jsonObj.has(PARAMS_WIDTH)) {
                                widthp = jsonObj.getInt(PARAMS_WIDTH);
                            }
                            if (jsonObj.has(PARAMS_HEIGHT)) {
                                heightp = jsonObj.getInt(PARAMS_HEIGHT);
                            }

                            if (jsonObj.has(PARAMS_VALIGN)) {
                                valignp = jsonObj.getString(PARAMS_VALIGN);
                                // Unknown valign values fall back to top, which horizonLayoutParse
                                // leaves as the LinearLayout default gravity.
                                if(valignp.equals(VALIGN_TOP) == false && valignp.equals(VALIGN_CENTER) == false && valignp.equals(VALIGN_BOTTOM) == false){
                                    valignp = VALIGN_TOP;
                                }
                            }

                            if (childJsonArray != null && widthp != 0 && heightp != 0) {
                                view = horizonLayoutParse(context, valignp, childJsonArray, widthp, heightp);
                            }
                        }

                    }
                    else if (type.equals(Line)) {
                        String id = "";
                        int marginLeft = 0;
                        int marginTop = 0;
                        int width_line = 0;
                        int height_line = 0;
                        if(jsonObj.has(PARAMS_ID)){
                            id = jsonObj.getString(PARAMS_ID);
                        }

                        String color = (jsonObj.has(PARAMS_COLOR)) ? jsonObj.getString(PARAMS_COLOR) : DEFAULT_TEXT_COLOR;

                        String align = (jsonObj.has(PARAMS_ALIGN)) ? jsonObj.getString(PARAMS_ALIGN) : DEFAULT_ALIGN;

                        // Lines take their size from width and height; in custom style a rect then
                        // overrides both.
                        if (jsonObj.has(PARAMS_WIDTH)) {
                            width_line = jsonObj.getInt(PARAMS_WIDTH);
                        }

                        if (jsonObj.has(PARAMS_HEIGHT)) {
                            height_line = jsonObj.getInt(PARAMS_HEIGHT);
                        }

                        // Same rect parsing as for Label, filling width_line and height_line.
                        if(isCustomStyle && jsonObj.has(PARAMS_RECT)){
                            String[] rect = jsonObj.getString(PARAMS_RECT).split(",");
                            for(int j=0;j<rect.length;j++){
                                if(j == 0){
                                    marginLeft = 0;
                                    try {
                                        marginLeft = (StringUtils.isNumeric(rect[j])) ? Integer.parseInt(rect[j]) : 0;
                                    }
                                    catch (Exception ex){

                                    }
                                }
                                else if(j == 1){
                                    marginTop = 0;
                                    try {
                                        marginTop = (StringUtils.isNumeric(rect[j])) ? Integer.parseInt(rect[j]) : 0;
                                    }
                                    catch (Exception ex){

                                    }
                                }
                                else if(j == 2){
                                    width_line = 0;
                                    try {
                                        width_line = (StringUtils.isNumeric(rect[j])) ? Integer.parseInt(rect[j]) : 0;
                                    }
                                    catch (Exception ex){

                                    }
                                }
                                else if(j == 3){
                                    height_line = 0;
                                    try {
                                        if(StringUtils.isNumeric(rect[j])){
                                            height_line = Integer.parseInt(rect[j]);
                                        }
                                    }
                                    catch (Exception ex){

                                    }
                                }
                            }
                        }

                        view = lineParse(context, ColorParser.parse(color), align,
                                marginLeft, marginTop, width_line, height_line, false);

                    }
                    else if (type.equals(ComboBox)) {

                        String id = "";
                        if(jsonObj.has(PARAMS_ID)){
                            id = jsonObj.getString(PARAMS_ID);
                        }

                        int sizeview = 0;
                        if (jsonObj.has(PARAMS_SIZE)) {
                            sizeview = jsonObj.getInt(PARAMS_SIZE);
                        }

                        String listStr = "";

                        String list = (jsonObj.has(PARAMS_LIST)) ? jsonObj.getString(PARAMS_LIST) : "";
                        String check;
                        if (jsonObj.has(PARAMS_SELECT)) {
                            check = jsonObj.getString(PARAMS_SELECT);
                        }
                        else{
                            check = "0";
                        }

                        listStr = list;
                        int marginLeft = 0;
                        int marginTop = 0;
                        int height = 0;
                        int width_view = 0;

                        // Same rect parsing as for Label, with the third part going into
                        // width_view.
                        if(isCustomStyle && jsonObj.has(PARAMS_RECT)){
                            String[] rect = jsonObj.getString(PARAMS_RECT).split(",");
                            for(int j=0;j<rect.length;j++){
                                if(j == 0){
                                    marginLeft = 0;
                                    try {
                                        marginLeft = (StringUtils.isNumeric(rect[j])) ? Integer.parseInt(rect[j]) : 0;
                                    }
                                    catch (Exception ex){

                                    }
                                }
                                else if(j == 1){
                                    marginTop = 0;
                                    try {
                                        marginTop = (StringUtils.isNumeric(rect[j])) ? Integer.parseInt(rect[j]) : 0;
                                    }
                                    catch (Exception ex){

                                    }
                                }
                                else if(j == 2){
                                    width_view = 0;
                                    try {
                                        width_view = (StringUtils.isNumeric(rect[j])) ? Integer.parseInt(rect[j]) : 0;
                                    }
                                    catch (Exception ex){

                                    }
                                }
                                else if(j == 3){
                                    height = 0;
                                    try {
                                        height = (StringUtils.isNumeric(rect[j])) ? Integer.parseInt(rect[j]) : 0;
                                    }
                                    catch (Exception ex){

                                    }
                                }
                            }
                        }

                        // A saved value for this id replaces "select"; it is checked for being
                        // numeric only inside the try below.
                        if (mSettingParamsMap != null && mSettingParamsMap.containsKey(id)) {
                            check = mSettingParamsMap.get(id);
                        }

                        ArrayList<String> mList = new ArrayList<String>();
                        String[] list2 = listStr.split(",");
                        for(int j=0;j<list2.length;j++){
                            mList.add(list2[j]);
                        }


                        // If building with the chosen index throws, the box is rebuilt from the
                        // JSON select alone, ignoring any saved value; e.g. a numeric saved index
                        // too large for an int makes Integer.parseInt throw and takes this path.
                        try {
                            if(StringUtils.isNumeric(check) == false){
                                check = "0";
                            }
                            view = comboBoxParse(context, sizeview, Integer.parseInt(check), mList,
                                    marginLeft, marginTop, width_view, height, false);
                        } catch (Exception e) {

                            if (jsonObj.has(PARAMS_SELECT)) {
                                check = jsonObj.getString(PARAMS_SELECT);
                            }
                            else{
                                check = "0";
                            }
                            if(StringUtils.isNumeric(check) == false){
                                check = "0";
                            }
                            view = comboBoxParse(context, sizeview, Integer.parseInt(check), mList,
                                    marginLeft, marginTop, width_view, height, false);
                        }
                    }
                    else if (type.equals(Image)) {
                        String src = (jsonObj.has(PARAMS_SRC)) ? jsonObj.getString(PARAMS_SRC) : "";

                        int marginLeft = 0;
                        int marginTop = 0;
                        int width = 0;
                        int height = 0;

                        // Same rect parsing as for Label: left, top, width and height in pixels.
                        if(isCustomStyle && jsonObj.has(PARAMS_RECT)){
                            String[] rect = jsonObj.getString(PARAMS_RECT).split(",");
                            for(int j=0;j<rect.length;j++){
                                if(j == 0){
                                    marginLeft = 0;
                                    try {
                                        marginLeft = (StringUtils.isNumeric(rect[j])) ? Integer.parseInt(rect[j]) : 0;
                                    }
                                    catch (Exception ex){

                                    }
                                }
                                else if(j == 1){
                                    marginTop = 0;
                                    try {
                                        marginTop = (StringUtils.isNumeric(rect[j])) ? Integer.parseInt(rect[j]) : 0;
                                    }
                                    catch (Exception ex){

                                    }
                                }
                                else if(j == 2){
                                    width = 0;
                                    try {
                                        width = (StringUtils.isNumeric(rect[j])) ? Integer.parseInt(rect[j]) : 0;
                                    }
                                    catch (Exception ex){

                                    }
                                }
                                else if(j == 3){
                                    height = 0;
                                    try {
                                        height = (StringUtils.isNumeric(rect[j])) ? Integer.parseInt(rect[j]) : 0;
                                    }
                                    catch (Exception ex){

                                    }
                                }
                            }
                        }

                        // Outside rows an Image reads only src and, in custom style, rect; width
                        // and height keys are not consulted here.
                        view = imageParse(context,src,marginLeft, marginTop, width, height, false);
                    }
                    else if (type.equals(Web)) {

                        String url = (jsonObj.has(PARAMS_URL)) ? jsonObj.getString(PARAMS_URL) : "";
                        String align = (jsonObj.has(PARAMS_ALIGN)) ? jsonObj.getString(PARAMS_ALIGN) : DEFAULT_ALIGN;

                        String id = "";
                        if(jsonObj.has(PARAMS_ID)){
                            id = jsonObj.getString(PARAMS_ID);
                        }

                        int marginLeft = 0;
                        int marginTop = 0;

                        int width_web = 0;
                        // Web views read width and height keys, which a custom rect then overrides
                        // part by part.
                        if (jsonObj.has(PARAMS_WIDTH)) {
                            width_web = jsonObj.getInt(PARAMS_WIDTH);
                        }

                        int height_web = 0;
                        if (jsonObj.has(PARAMS_HEIGHT)) {
                            height_web = jsonObj.getInt(PARAMS_HEIGHT);
                        }

                        // Same rect parsing as for Label, with the fourth part set only when
                        // numeric.
                        if(isCustomStyle && jsonObj.has(PARAMS_RECT)){
                            String[] rect = jsonObj.getString(PARAMS_RECT).split(",");
                            for(int j=0;j<rect.length;j++){
                                if(j == 0){
                                    marginLeft = 0;
                                    try {
                                        marginLeft = (StringUtils.isNumeric(rect[j])) ? Integer.parseInt(rect[j]) : 0;
                                    }
                                    catch (Exception ex){

                                    }
                                }
                                else if(j == 1){
                                    marginTop = 0;
                                    try {
                                        marginTop = (StringUtils.isNumeric(rect[j])) ? Integer.parseInt(rect[j]) : 0;
                                    }
                                    catch (Exception ex){

                                    }
                                }
                                else if(j == 2){
                                    width_web = 0;
                                    try {
                                        width_web = (StringUtils.isNumeric(rect[j])) ? Integer.parseInt(rect[j]) : 0;
                                    }
                                    catch (Exception ex){

                                    }
                                }
                                else if(j == 3){
                                    height_web = 0;
                                    try {
                                        if(StringUtils.isNumeric(rect[j])){
                                            height_web = Integer.parseInt(rect[j]);
                                        }
                                    }
                                    catch (Exception ex){

                                    }
                                }
                            }
                        }

                        view = webParse(context, url, align, marginLeft, marginTop, width_web, height_web, false);
                    }
                    else if (type.equals(Page) && isMain && jsonObj.has("views")) {
                        // Only top-level pages with a "views" key are built; a page without one,
                        // or a Page nested inside another page, adds nothing.
                        String json_html = jsonObj.toString();
                        // The page is built recursively first, so its controls enter mWidgetList
                        // before its marker, and its panel is added before its tab so both land at
                        // the same index.
                        mContentViewList.add(parseContentView(context, json_html, path, false));

                        addTitleIndex(context, jsonObj.getString(PARAMS_TEXT));

                        ScriptViewWidget mWidget = new ScriptViewWidget();

                        // A page without an id gets no marker but still counts toward mPageCount,
                        // so later page tags stay aligned with tab indices.
                        if(jsonObj.has(PARAMS_ID)){

                            mWidget.setId(jsonObj.getString(PARAMS_ID));

                            mWidget.setType(Page);

                            // An empty RelativeLayout stands in as the page's widget view;
                            // getResult compares its tag with mNowTabPosition.
                            RelativeLayout temface = new RelativeLayout(context);

                            temface.setTag(mPageCount);

                            mWidget.setView(temface);

                            mWidgetList.add(mWidget);
                        }

                        mPageCount++;
                    }
                    // Each built control is attached and recorded; for compound controls the
                    // tagged inner view is stored, so getResult can read checked state, the chosen
                    // index or the text directly.
                    if (view != null) {

                        rootView.addView(view);

                        ScriptViewWidget mWidget = new ScriptViewWidget();

                        if(type.equals(RadioGroup)){
                            mWidget.setView((RadioGroup)view.findViewWithTag("RadioGroup"));
                        }
                        else if(type.equals(CheckBoxGroup)){
                            mWidget.setView((RadioGroup)view.findViewWithTag("CheckBoxGroup"));
                        }
                        else if(type.equals(ComboBox)){
                            mWidget.setView((TextView)view.findViewWithTag("ComboBox"));
                        }
                        else if(type.equals(Edit)){
                            mWidget.setView((EditText)view.findViewWithTag("Edit"));
                        }
                        else{
                            mWidget.setView(view);
                        }

                        mWidget.setType(type);

                        if(jsonObj.has(PARAMS_ID)){
                            mWidget.setId(jsonObj.getString(PARAMS_ID));
                        }

                        mWidgetList.add(mWidget);
                    }
                }
            }
        }
        return mContentView;
    }

    /**
     * Builds a dropdown: a framed row showing the chosen item and an arrow, opening a
     * SpinerPopWindow list on click. The chosen index is kept as the text view's id, which
     * getResult reports. A select outside 0 to size minus 1 shows item 0; contents must hold at
     * least one entry, which the comma split always gives.
     */
    private RelativeLayout comboBoxParse(final Context context,int size,int select,final List<String> contents,int marginLeft,int marginTop,int width,int mHeight,boolean inHorizon){
        float w = 0;
        // w is the measured width of one sample character at the requested size and sizes the row
        // and list items; it stays 0 when no size is given.
        if (size != 0) {
            TextView textView = new TextView(context);
            textView.setTextSize(DisplayUtils.px2sp(context, size));
            TextPaint tp = textView.getPaint();
            w = tp.measureText("我");
        }
        final RelativeLayout mLayout = new RelativeLayout(context);
        final double dp = context.getResources().getDisplayMetrics().density;
        ViewGroup.MarginLayoutParams mBoxlp = null;
        if(!isCustomStyle) {
            if (w == 0) {
                // Density below 3 is raised to 3 for these heights; e.g. at density 2.0 with no
                // size the row is 120 px high, and with w of 30 the 60 px from w plus 30 is below
                // the 75 px floor, so 75 is used.
                mBoxlp = new LinearLayout.LayoutParams(mViewTotalWidth - (int) (LEFT_MARGIN*dp * 2), (int) ((dp>3?dp:3) * 40));
            }
            else {

                if ((int) (w + (dp>3?dp:3) * 10) > (int) ((dp>3?dp:3) * 25)) {
                    mBoxlp = new LinearLayout.LayoutParams(mViewTotalWidth - (int) (LEFT_MARGIN*dp * 2), (int) (w + (dp>3?dp:3) * 10));
                } else {
                    mBoxlp = new LinearLayout.LayoutParams(mViewTotalWidth - (int) (LEFT_MARGIN*dp * 2), (int) ((dp>3?dp:3) * 25));
                }
            }
        }
        else{
            mBoxlp = new RelativeLayout.LayoutParams(width, mHeight);
        }

        // Inside a row the given width is used instead, with a lower floor; e.g. at density 2.0
        // raised to 3, w of 20 gives 50 px, not above 60, so the 66 px floor applies.
        if(inHorizon){

            if(w == 0) {
                mBoxlp = new LinearLayout.LayoutParams(width, (int) ((dp>3?dp:3) * 40));
            }
            else if((int)(w+(dp>3?dp:3)*10) > (int)((dp>3?dp:3)*20)) {
                mBoxlp = new LinearLayout.LayoutParams(width, (int)(w+(dp>3?dp:3)*10));
            }
            else {
                mBoxlp = new LinearLayout.LayoutParams(width,(int)((dp>3?dp:3)*22));
            }
        }

        if(isCustomStyle == false && inHorizon == false) {
            mBoxlp.setMargins((int) (LEFT_MARGIN*dp), (int) (TOP_MARGIN*dp), (int) (RIGHT_MARGIN*dp), (int) (BOTTOM_MARGIN*dp));
        }
        else if(isCustomStyle == false && inHorizon == true) {
            mBoxlp.setMargins((int) (10*dp), (int) (TOP_MARGIN*dp), 0, (int) (BOTTOM_MARGIN*dp));
        }
        else{
            mBoxlp.setMargins(marginLeft, marginTop, 0, 0);
        }

        mLayout.setLayoutParams(mBoxlp);

        mLayout.setBackgroundDrawable(ImageLoader.getInstantce(context).getAssetsBitmapNoCache("bg_editview.9"));

        final TextView mText = new TextView(context);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);

        // Text margins shrink for narrow boxes so the arrow still fits; e.g. a 50 px box at
        // density 2.0 is at most 60 px, so it gets 1 dp on the left and 5 dp on the right.
        if(inHorizon || isCustomStyle){
            if(width <= 30*dp){
                lp.setMargins((int)(1*dp), 0, (int)(5*dp), 0);
            }
            else if(width <= 50*dp){
                lp.setMargins((int)(3*dp), 0, (int)(10*dp), 0);
            }
            else if(width <= 80*dp){
                lp.setMargins((int) (5*dp), 0, (int) (15*dp), 0);
            }
            else {
                lp.setMargins((int) (5*dp), 0, (int) (25*dp), 0);
            }
        }
        else{
            lp.setMargins((int) (5*dp), 0, (int) (25*dp), 0);
        }
        mText.setLayoutParams(lp);

        // Out-of-range selections fall back to the first item, and the shown index is stored as
        // the view id.
        if(select>=0 && select<contents.size()) {
            mText.setText(contents.get(select));
            mText.setId(select);
        }
        else{
            mText.setText(contents.get(0));
            mText.setId(0);
        }

        mText.setTextColor(COLOR_BLACK);

        if(size==0) {
            mText.setTextSize(16);
        }
        else{
            mText.setTextSize(DisplayUtils.px2sp(context, size));
        }
        mText.setSingleLine();
        mText.setEllipsize(TextUtils.TruncateAt.END);
        mText.setTag(ComboBox);
        mLayout.addView(mText);

        final View mViewArrow = new View(context);

        RelativeLayout.LayoutParams llp2 = null;
        if(isCustomStyle == false) {
            llp2 = new RelativeLayout.LayoutParams((int) (12 * dp), (int) (8 * dp));
        }
        else{
            // In custom style the arrow is a tenth of the box width, at most 12 dp, and 0.6 times
            // as tall; e.g. width 100 gives a 10 by 6 px arrow.
            int space = 0;
            space = width/10;
            if(space > (int) (12 * dp)){
                space = (int) (12 * dp);
            }
            llp2 = new RelativeLayout.LayoutParams(space
                    , (int) (space * 0.6));
        }
        if(inHorizon || isCustomStyle){
            // margin is a fourteenth of the width capped at 10 dp, but it is applied only in
            // custom style outside rows; arrows in rows get no margin.
            int margin = 0;
            margin = width/14;
            if(margin > (int) (10 * dp)){
                margin = (int)(10*dp);
            }
            if(inHorizon){
                llp2.setMargins(0,0,0,0);
            }
            else {
                llp2.setMargins(margin, 0, margin, 0);
            }
        }
        else{
            llp2.setMargins((int) (10 * dp), 0, (int) (10 * dp), 0);
        }
        llp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        llp2.addRule(RelativeLayout.CENTER_VERTICAL);

        mViewArrow.setLayoutParams(llp2);
        mViewArrow.setBackgroundDrawable(ImageLoader.getInstantce(context).getAssetsBitmap("icon_arrow_down"));

        mLayout.addView(mViewArrow);

        final SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(context);

        AbstractSpinerAdapter.IOnItemSelectListener itemListener = new AbstractSpinerAdapter.IOnItemSelectListener() {
            @Override
            public void onItemClick(int position) {
                mText.setText(contents.get(position));
                mText.setId(position);
            }
        };


        AbstractSpinerAdapter<String> mAdapter = new CustemSpinerAdapter(context);

        // A given text size also sets list row height from w plus 20 dp and the list text size;
        // without one the adapter keeps its own defaults.
        if(size!=0) {

            if(w != 0) {
                mAdapter.setCustomHeight((int) ((w + (20 * dp))));
            }
            mAdapter.setTextSize(DisplayUtils.px2sp(context, size));
        }

        // The adapter's initial selection also falls back to 0 for an index past the end, matching
        // the text shown in the box.
        if(select >= contents.size()){
            mAdapter.refreshData(contents, 0);
        }
        else{
            mAdapter.refreshData(contents, select);
        }

        mSpinerPopWindow.setAdatper(mAdapter);
        mSpinerPopWindow.setItemListener(itemListener);
        // Closing the list, by picking an item or dismissing it, turns the arrow back to pointing
        // down.
        mSpinerPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mViewArrow.setBackgroundDrawable(ImageLoader.getInstantce(context).getAssetsBitmap("icon_arrow_down"));
            }
        });
        final float w2 = w;
        mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The box's window position decides the direction: e.g. at density 2.0 with the
                // root 800 px tall, a box whose top is at 700 px gives 900 against 700, so the
                // list opens above.
                int locationInt[] = new int[2];
                mLayout.getLocationInWindow(locationInt);
                // open upwards when the list would run past the button bar
                if (locationInt[1] + (int) (100 * dp) > (mRootView.getHeight() - (int) (dp * 50))) {
                    mSpinerPopWindow.setWidth(mLayout.getWidth());
                    // The upward offset is the popup height plus a gap: 45 dp by default, the
                    // custom height plus 10 dp, or w plus 20 dp for sized non-custom boxes.
                    int distance = (int) (45 * dp);
                    if (isCustomStyle && mHeight != 0) {
                        distance = (int) (mHeight + (10 * dp));
                    }
                    if (!isCustomStyle && w2 != 0) {
                        distance = (int) (w2 + (dp * 20));
                    }
                    if(w2 == 0) {
                        mSpinerPopWindow.showAsDropDown(mLayout, 0, -(distance+mSpinerPopWindow.getPopWindowHeight()));
                    }
                    else{
                        mSpinerPopWindow.showAsDropDown(mLayout, 0, -(distance+mSpinerPopWindow.getPopWindowHeight((int)(w2+(dp*20)))));
                    }
                } else {
                    mSpinerPopWindow.setWidth(mLayout.getWidth());
                    mSpinerPopWindow.showAsDropDown(mLayout, 0, (int) (5 * dp));
                }
                mViewArrow.setBackgroundDrawable(ImageLoader.getInstantce(context).getAssetsBitmap("icon_arrow_up"));
            }
        });
        return mLayout;
    }


    /**
     * Builds an ImageView for src: an http(s) URL is downloaded and set later, a known picture key
     * is set at once, and an empty or unknown src leaves the view blank. Non-custom images use
     * setImageBitmap, while custom ones use the bitmap as a background drawable stretched to the
     * rect.
     */
    private View imageParse(final Context context,final String src,int marginLeft,int marginTop,int width, int height,boolean isHorizon){

        final double mdp = context.getResources().getDisplayMetrics().density;
        ViewGroup.MarginLayoutParams mlp  = null;
        if (isCustomStyle == false) {

            // A known key sizes the view to the bitmap's pixel size; otherwise it spans the
            // content width minus margins with wrapped height, e.g. 1080 minus 60 is 1020 px at
            // density 2.0.
            if(mPictureMap != null){
                if(mPictureMap.containsKey(src)) {
                    mlp = new LinearLayout.LayoutParams(mPictureMap.get(src).getWidth(), mPictureMap.get(src).getHeight());
                }
                else{
                    mlp = new LinearLayout.LayoutParams(mViewTotalWidth - (int) (LEFT_MARGIN*mdp * 2), LayoutParams.WRAP_CONTENT);
                }
            }
            else{
                mlp = new LinearLayout.LayoutParams(mViewTotalWidth - (int) (LEFT_MARGIN*mdp * 2), LayoutParams.WRAP_CONTENT);
            }

        }
        else {
            mlp = new RelativeLayout.LayoutParams(width, height);
        }

        if(isHorizon){
            mlp = new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
        }

        if(isCustomStyle == false && isHorizon == false) {
            mlp.setMargins((int) (LEFT_MARGIN*mdp), (int) (TOP_MARGIN*mdp), (int) (RIGHT_MARGIN*mdp), (int) (BOTTOM_MARGIN*mdp));
        }
        else if(isCustomStyle == false && isHorizon == true) {
            mlp.setMargins((int) (10*mdp), (int) (TOP_MARGIN*mdp), 0, (int) (BOTTOM_MARGIN*mdp));
        }
        else{
            mlp.setMargins(marginLeft, marginTop, 0, 0);
        }

        final ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(mlp);
        if(src == null){
            return imageView;
        }
        else if(src.length() == 0){
            return imageView;
        }
        else if(src.contains("http://") || src.contains("https://")) {
            ImageLoader.getInstantce(context).getHttpBitmap(src, new ImageLoader.OnImageLoadListener() {
                @Override
                public void OnLoadImageSuccess(final Bitmap bitmap) {
                    // The bitmap is applied through a Handler on the main looper; a failed load
                    // leaves the view blank.
                    final Handler handler = new Handler(context.getMainLooper());
                    final Runnable  mTimeRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if(!isCustomStyle) {
                                imageView.setImageBitmap(bitmap);
                            }
                            else{
                                imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
                            }
                        }
                    };
                    handler.post(mTimeRunnable);
                }
                @Override
                public void OnLoadImageFail() {

                }
            });
            return imageView;
        }
        else{
            if(mPictureMap.containsKey(src)) {
                if(!isCustomStyle) {
                    imageView.setImageBitmap(mPictureMap.get(src));
                }
                else{
                    imageView.setBackgroundDrawable(new BitmapDrawable(mPictureMap.get(src)));
                }
            }
            return imageView;
        }
    }

    /**
     * Builds a group of check boxes inside a LinearLayout wrapper. The inner group is tagged
     * "CheckBoxGroup" for the widget lookup, boxes whose index is in selectItems start checked,
     * and the first box is remembered for the tab-switch refresh.
     */
    private View checkboxGroupParse(Context context, int size, int color,
                                          List<Integer> selectItems, List<String> list,int marginLeft,int marginTop,int width,int height,boolean setVertical, boolean isHorizon) {
        LinearLayout radioGroup = null;
        ViewGroup.MarginLayoutParams radioGroupLp = null;
        TextView textView1 = new TextView(context);
        textView1.setTextSize(16);
        TextPaint tp = textView1.getPaint();
        // w is a sample character's width at 16 sp and w2 the width at the requested size, equal
        // to w when size is 0; both go to the image loader when each box drawable is made.
        float w = tp.measureText("我");
        final float w2;

        if (size != 0) {
            textView1.setTextSize(DisplayUtils.px2sp(context, size));
            TextPaint tp2 = textView1.getPaint();
            w2 = tp2.measureText("我");
        }
        else{
            w2 = w;
        }

        radioGroup = new LinearLayout(context);
        final double mdp = context.getResources().getDisplayMetrics().density;

        // Stacked groups are the content width minus the 15 dp side margins, custom ones use the
        // rect size, and rows use the given width with wrapped height.
        if(isCustomStyle == false) {
            radioGroupLp = new LinearLayout.LayoutParams(mViewTotalWidth - (int) (LEFT_MARGIN * mdp * 2), LayoutParams.WRAP_CONTENT);
        }
        else {
            radioGroupLp = new RelativeLayout.LayoutParams(width, height);
        }

        if(isHorizon){
            radioGroupLp = new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
        }

        if(isCustomStyle == false && isHorizon == false) {
            radioGroupLp.setMargins((int) (LEFT_MARGIN*mdp), (int) (TOP_MARGIN*mdp), (int) (RIGHT_MARGIN*mdp), (int) (BOTTOM_MARGIN*mdp));
        }
        else if(isCustomStyle == false && isHorizon == true) {
            radioGroupLp.setMargins((int) (10*mdp), (int) (TOP_MARGIN*mdp), 0, (int) (BOTTOM_MARGIN*mdp));
        }
        else{
            radioGroupLp.setMargins(marginLeft, marginTop, 0, 0);
        }
        radioGroup.setLayoutParams(radioGroupLp);
        final ImageLoader loader = ImageLoader.getInstantce(context);

        // Shared by all boxes: swaps the checked and unchecked drawables whenever a box changes
        // state, including the initial clicks made below.
        CompoundButton.OnCheckedChangeListener OnCheckedChange = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == true) {
                    buttonView.setButtonDrawable(loader.getAssetsBitmapForRadio("icon_checkbox_selected", mDensity, w, w2));
                } else {
                    buttonView.setButtonDrawable(loader.getAssetsBitmapForRadio("icon_checkbox_normal", mDensity, w, w2));
                }
            }
        };
        RadioGroup radio = null;
        // Horizontal groups use the auto-fitting group classes, the custom one receiving the rect
        // height; "vertical" gets a plain RadioGroup.
        if (setVertical == false) {
            if(isCustomStyle == false) {
                radio = new AutoFixRadoiGroup(context);
            }
            else{
                radio = new CustomAutoFixRadoiGroup(context);
                ((CustomAutoFixRadoiGroup)radio).setCustomHeight(height);
            }
        } else {
            radio = new RadioGroup(context);
        }
        radio.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        radio.setTag("CheckBoxGroup");
        radioGroup.addView(radio);

        for (int i = 0; i < list.size(); i++) {
            // A RadioGroup only links RadioButton children, so check boxes placed in it toggle
            // independently of each other.
            CheckBox radioButton = new CheckBox(context);
            radioButton.setOnCheckedChangeListener(OnCheckedChange);
            // If the platform gives a new box a left padding it is replaced by 25 dp, otherwise 10
            // px is used; the top padding is a seventh of w, e.g. 6 px for w of 42.
            if(radioButton.getPaddingLeft() != 0) {
                radioButton.setPadding((int)(25 * mDensity), (int) (w / 7), 10, 10);
            }
            else{
                radioButton.setPadding(10, (int) (w / 7), 10, 10);
            }

            radioButton.setButtonDrawable(loader.getAssetsBitmapForRadio("icon_checkbox_normal", mDensity, w, w2));
            radioButton.setGravity(Gravity.CENTER_VERTICAL);
            radioButton.setText(list.get(i) + "  ");
            radioButton.setEllipsize(TextUtils.TruncateAt.END);
            radioButton.setMaxLines(1);
            if (color == 0) {
                radioButton.setTextColor(COLOR_BLACK);
            } else {
                radioButton.setTextColor(color);
            }
            if (size == 0) {
                radioButton.setTextSize(16);
            }
            else{
                radioButton.setTextSize(DisplayUtils.px2sp(context, size));
            }
            radio.addView(radioButton);
            // A box is clicked once if its index appears in selectItems, so a duplicate such as
            // "1@1" still checks it once, and indices past the end are never matched.
            boolean hit = false;
            for(int j=0;j<selectItems.size();j++){
                if(selectItems.get(j) == i){
                    hit = true;
                    break;
                }
            }
            if (hit) {
                radioButton.performClick();
            }

            // Only the first box of each group goes into refreshViewKey, which is enough to
            // trigger the group's relayout.
            if(i==0){
                refreshViewKey.add(radioButton);
            }

        }
        return radioGroup;
    }

    /**
     * Builds a single-choice group in the same way as checkboxGroupParse, but with RadioButtons
     * and one initial index, check; a check outside the list leaves every button unchecked.
     */
    private View radioGroupParse(Context context, int size,int check, int color, List<String> list,int marginLeft,int marginTop,int width,int height,boolean setVertival,boolean isHorizon) {
        LinearLayout radioGroup = null;
        ViewGroup.MarginLayoutParams radioGroupLp = null;
        TextView textView1 = new TextView(context);
        textView1.setTextSize(16);
        TextPaint tp = textView1.getPaint();
        float w = tp.measureText("我");
        final float w2;

        if (size != 0) {
            textView1.setTextSize(DisplayUtils.px2sp(context, size));
            TextPaint tp2 = textView1.getPaint();
            w2 = tp2.measureText("我");
        }
        else{
            w2 = w;
        }

        radioGroup = new LinearLayout(context);

        final double mdp = context.getResources().getDisplayMetrics().density;

        // Stacked radio groups match the parent width rather than a width computed from
        // mViewTotalWidth.
        if(isCustomStyle == false) {
            radioGroupLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        else {
            radioGroupLp = new RelativeLayout.LayoutParams(width, height);
        }

        if(isHorizon){
            radioGroupLp = new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
        }

        if(isCustomStyle == false && isHorizon == false) {
            radioGroupLp.setMargins((int) (LEFT_MARGIN*mdp), (int) (TOP_MARGIN*mdp), (int) (RIGHT_MARGIN*mdp), (int) (BOTTOM_MARGIN*mdp));
        }
        else if(isCustomStyle == false && isHorizon == true) {
            radioGroupLp.setMargins((int) (10*mdp), (int) (TOP_MARGIN*mdp), 0, (int) (BOTTOM_MARGIN*mdp));
        }
        else{
            radioGroupLp.setMargins(marginLeft, marginTop, 0, 0);
        }
        radioGroup.setLayoutParams(radioGroupLp);

        final ImageLoader loader = ImageLoader.getInstantce(context);

        CompoundButton.OnCheckedChangeListener OnCheckedChange = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == true) {
                    buttonView.setButtonDrawable(loader.getAssetsBitmapForRadio("icon_radio_selected",mDensity,w,w2));
                } else {
                    buttonView.setButtonDrawable(loader.getAssetsBitmapForRadio("icon_radio_normal",mDensity,w,w2));
                }
            }
        };
        RadioGroup radio = null;
        if (setVertival == false) {
            if(isCustomStyle == false) {
                radio = new AutoFixRadoiGroup(context);
            }
            else{
                radio = new CustomAutoFixRadoiGroup(context);
                ((CustomAutoFixRadoiGroup)radio).setCustomHeight(height);
            }
        } else {
            radio = new RadioGroup(context);
        }
        radio.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        radio.setTag("RadioGroup");
        radioGroup.addView(radio);

        for (int i = 0; i < list.size(); i++) {
            RadioButton radioButton = new RadioButton(context);
            radioButton.setOnCheckedChangeListener(OnCheckedChange);
            if(radioButton.getPaddingLeft() != 0) {
                radioButton.setPadding((int)(25 * mDensity), (int) (w / 7), 10, 10);
            }
            else{
                radioButton.setPadding(10, (int) (w / 7), 10, 10);
            }
            radioButton.setGravity(Gravity.CENTER_VERTICAL);
            radioButton.setButtonDrawable(loader.getAssetsBitmapForRadio("icon_radio_normal",mDensity,w,w2));
            if (size == 0) {
                radioButton.setTextSize(16);
            }
            else{
                radioButton.setTextSize(DisplayUtils.px2sp(context, size));
            }
            radioButton.setText(list.get(i) + "  ");
            if (color == 0) {
                radioButton.setTextColor(COLOR_BLACK);
            } else {
                radioButton.setTextColor(color);
            }
            radioButton.setEllipsize(TextUtils.TruncateAt.END);
            radioButton.setMaxLines(1);
            radio.addView(radioButton);
            // performClick on the chosen button checks it through the RadioGroup and fires the
            // listener, which swaps in the selected drawable.
            if (i == check) {
                radioButton.performClick();
            }
            if(i==0){
                refreshViewKey.add(radioButton);
            }
        }
        return radioGroup;
    }

    /**
     * Builds a text label. bg may be a picture key, an "r,g,b" colour, or an http(s) URL, which is
     * loaded in the background. extra is a JSON array of {text, goto} that turns every occurrence
     * of text into a link. An unparsable extra is ignored.
     */
    private TextView labelParse(Context context, String text, String bg, int size, String align, final String extra, int colorInt,
                                    final int marginLeft,final int marginTop,final int width, final int height,final boolean isHorizon) {
        final Context cx = context;
        JSONArray extraObj = null;

        if (extra != null) {
            try {
                extraObj = new JSONArray(extra);
            } catch (JSONException e) {
                extraObj = null;
            }
        }

        ViewGroup.MarginLayoutParams mLayoutParams = null;
        TextView textView = new TextView(context);


        final double mdp = context.getResources().getDisplayMetrics().density;

        // Every stacked label wraps its content; the picture-key check gives the same size either
        // way, and a picture instead sets a minimum size further down.
        if(isCustomStyle == false) {
            if(mPictureMap != null){
                if(mPictureMap.containsKey(bg)){
                    mLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                }
                else{
                    mLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                }
            }
            else{
                mLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            }
        }
        else {
            mLayoutParams = new RelativeLayout.LayoutParams(width, height);
        }

        if(isHorizon){
            mLayoutParams = new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
        }

        if(isCustomStyle == false && isHorizon == false) {
            mLayoutParams.setMargins((int) (LEFT_MARGIN*mdp), (int) (TOP_MARGIN*mdp), (int) (RIGHT_MARGIN*mdp), (int) (BOTTOM_MARGIN*mdp));
        }
        else if(isCustomStyle == false && isHorizon == true) {
            mLayoutParams.setMargins((int) (10*mdp), (int) (TOP_MARGIN*mdp), 0, (int) (BOTTOM_MARGIN*mdp));
        }
        else{
            mLayoutParams.setMargins(marginLeft, marginTop, 0, 0);
        }

        textView.setLayoutParams(mLayoutParams);
        textView.setText(text);

        // Stacked labels are capped at the content width, e.g. 1080 minus 30 minus 30 is 1020 px
        // at density 2.0, so long text wraps inside the dialog.
        if(isCustomStyle == false && isHorizon == false) {
            textView.setMaxWidth((int) (mViewTotalWidth - (LEFT_MARGIN * mdp) - (RIGHT_MARGIN*mdp)));
        }

        if (size != 0) {
            textView.setTextSize(DisplayUtils.px2sp(context, size));
        } else {
            textView.setTextSize(DEFAULT_TEXT_SIZE);
        }
        textView.setTextColor(colorInt);
        textView.setEllipsize(TextUtils.TruncateAt.END);

        if (bg.contains("http://") || bg.contains("https://")) {
            // A remote background is downloaded and set on the main thread once it arrives.
            final TextView label = textView;
            ImageLoader.getInstantce(context).getHttpBitmap(bg, new ImageLoader.OnImageLoadListener() {
                @Override
                public void OnLoadImageSuccess(final Bitmap bitmap) {
                    new Handler(cx.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            label.setBackgroundDrawable(new BitmapDrawable(bitmap));
                        }
                    });
                }
                @Override
                public void OnLoadImageFail() {

                }
            });
        }
        else if(mPictureMap != null) {
            // A picture key sets the background and makes the label at least the picture's pixel
            // size; any other bg containing a comma is parsed as a colour, and other values are
            // ignored.
            if(mPictureMap.containsKey(bg)) {
                textView.setMinimumHeight(mPictureMap.get(bg).getHeight());
                textView.setMinimumWidth(mPictureMap.get(bg).getWidth());
                textView.setBackgroundDrawable(new BitmapDrawable(mPictureMap.get(bg)));
            }
            else if(bg.length()!=0 && bg.contains(",")){
                    textView.setBackgroundColor(ColorParser.parse(bg));
            }
        }
        else{
            if(bg.length()!=0 && bg.contains(",")){
                 textView.setBackgroundColor(ColorParser.parse(bg));
            }
        }

        // align sets gravity inside the label's own bounds, so for a wrapped label it only matters
        // when the text is narrower than the label.
        if (align.equals(ALIGN_RIGHT)) {
            textView.setGravity(Gravity.RIGHT);
        } else if (align.equals(ALIGN_CENTER)) {
            textView.setGravity(Gravity.CENTER);
        } else {
            textView.setGravity(Gravity.LEFT);
        }
        // Link spans are applied to a copy of the plain text; with no usable extra the copy is set
        // unchanged.
        SpannableString sp = new SpannableString(text);

        if (extraObj != null) {
                for (int i = 0; i < extraObj.length(); i++) {
                    String extraText = null;
                    String extraGoto = null;
                    try {
                        JSONObject obj = extraObj.getJSONObject(i);
                        // Entries missing text or goto, and entries whose values are blank after
                        // trimming, add no link.
                        if (!obj.has(PARAMS_TEXT) || !obj.has(PARAMS_GOTO)) continue;
                        extraText = obj.getString(PARAMS_TEXT);
                        extraGoto = obj.getString(PARAMS_GOTO);
                    } catch (JSONException e) {
                        extraText = null;
                        extraGoto = null;
                        e.printStackTrace();
                    }
                    if (extraText != null && extraGoto != null &&
                            extraText.trim().length() != 0 && extraGoto.trim().length() != 0) {
                        final String type = extraGoto;
                        // Matches are found left to right without overlap, e.g. "call 123 or 123"
                        // with text "123" gets spans over characters 5 to 8 and 12 to 15.
                        int j = text.indexOf(extraText);
                        while (j >= 0) {
                            final String extraText2 = extraText;
                            ClickableSpan cs = new Clickable(new View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {
                                    // A goto equal to PARAMS_QQ treats the matched text as an
                                    // account number and, after confirmation, opens a chat URI
                                    // built from it; any other goto is shown in the message and
                                    // opened as a URI with ACTION_VIEW.
                                    if (type.equals(PARAMS_QQ)) {
                                        // Any exception while building or showing the confirmation
                                        // is swallowed, so the tap then does nothing.
                                        try{
                                            AlertDialog builder = new AlertDialog.Builder(cx).create();
                                            // The confirmation gets window type TYPE_PHONE because
                                            // cx is the application context from ContextFinder,
                                            // which has no activity window for a dialog to attach
                                            // to.
                                            builder.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
                                            if (DeviceUtils.isLanguageZh(cx)) {
                                                builder.setMessage(OPEN_QQ_TIPS_ZH);
                                            } else {
                                                builder.setMessage(OPEN_QQ_TIPS_EN);
                                            }
                                            builder.setButton(DEFAULT_TEXT_OK, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    try {
                                                        String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + extraText2 + "&version=1";
                                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                                        // NEW_TASK is required to start an activity from a
                                                        // non-activity context; if the start fails, a short
                                                        // toast is shown instead.
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        cx.startActivity(intent);
                                                    } catch (Exception e) {
                                                        Toast toast = Toast.makeText(cx, "还没安装QQ", Toast.LENGTH_SHORT);
                                                        toast.show();
                                                    }
                                                }
                                            });
                                            builder.setButton2(DEFAULT_TEXT_CANCEL, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // do nothing
                                                }
                                            });
                                            builder.show();
                                        }
                                        catch (Exception e){

                                        }
                                    } else {
                                        try {
                                            AlertDialog builder = new AlertDialog.Builder(cx).create();
                                            builder.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
                                            if (DeviceUtils.isLanguageZh(cx)) {
                                                builder.setMessage(OPEN_URL_TIPS_ZH + type);
                                            } else {
                                                builder.setMessage(OPEN_URL_TIPS_EN + type);
                                            }
                                            builder.setButton(DEFAULT_TEXT_OK, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Intent intent = new Intent();
                                                    intent.setAction(Intent.ACTION_VIEW);
                                                    Uri uri;
                                                    uri = Uri.parse(type);
                                                    intent.setData(uri);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    // With no app for the link nothing opens.
                                                    try {
                                                        cx.startActivity(intent);
                                                    } catch (ActivityNotFoundException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                            builder.setButton2(DEFAULT_TEXT_CANCEL, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // do nothing
                                                }
                                            });
                                            builder.show();
                                        } catch (Exception e) {

                                        }
                                    }
                                }
                        });
                            sp.setSpan(cs, j, j + extraText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            j = text.indexOf(extraText, j + extraText.length());
                        }
                }
            }
        }
        // The link movement method is what routes taps on the text to the clickable spans.
        textView.setText(sp);
        textView.setClickable(true);
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        return textView;
    }

    /**
     * Draws a coloured bar inside a LinearLayout. Stacked bars include their margins in the size:
     * e.g. width 100 and height 2 at density 2.0 give 30 plus 100 plus 30 is 160 by 20 plus 2 is
     * 22 px, with 7 dp outer side margins.
     */
    private LinearLayout lineParse(Context context, int color, String align,int marginLeft,int marginTop,int width,int height,boolean isHorizon){
        LinearLayout mContainer = new LinearLayout(context);

        ViewGroup.MarginLayoutParams params = null;
        final double mdp = context.getResources().getDisplayMetrics().density;

        if(isCustomStyle == false) {
            params = new LinearLayout.LayoutParams((int)(LEFT_MARGIN*mdp) + width + (int)(RIGHT_MARGIN*mdp), (int)(TOP_MARGIN*mdp) + height + (int)(BOTTOM_MARGIN*mdp));
        }
        else{
            params = new RelativeLayout.LayoutParams(width,height);
        }

        if(isHorizon){
            params = new LinearLayout.LayoutParams(width, height);
        }

        if(isCustomStyle == false && isHorizon == false) {
            params.setMargins((int) (7*mdp), (int) (TOP_MARGIN*mdp), (int) (7*mdp), (int) (BOTTOM_MARGIN*mdp));
        }
        else if(isCustomStyle == false && isHorizon == true) {
            params.setMargins((int) (10*mdp), (int) (TOP_MARGIN*mdp), 0, (int) (BOTTOM_MARGIN*mdp));
        }
        else{
            params.setMargins(marginLeft, marginTop, 0, 0);
        }

        mContainer.setLayoutParams(params);

        mContainer.setGravity(Gravity.CENTER_VERTICAL);

        View view = new View(context);
        // The inner view receives the same params object as its container, so it takes the
        // container's size and margins.
        view.setLayoutParams(params);
        view.setBackgroundColor(color);
        if (align.equals(ALIGN_RIGHT)) {
            mContainer.setGravity(Gravity.RIGHT);
        } else if (align.equals(ALIGN_CENTER)) {
            mContainer.setGravity(Gravity.CENTER);
        } else {
            mContainer.setGravity(Gravity.LEFT);
        }
        mContainer.addView(view);
        return mContainer;
    }

    /**
     * Builds a framed EditText in a LinearLayout; the field is tagged "Edit" so the widget lookup
     * and getResult can read its text. text is the starting value, already replaced by any saved
     * value, and hint is the prompt.
     */
    private LinearLayout editParse(Context context, String hint, String text, int size, String align, String kbType, int color,final int marginLeft,final int marginTop,final int width,final int height,final boolean isHorizon) {

        ViewGroup.MarginLayoutParams params = null;

        LinearLayout linearLayout = new LinearLayout(context);
        final double dp = context.getResources().getDisplayMetrics().density;

        if(isCustomStyle == false) {
            params = new LinearLayout.LayoutParams(mViewTotalWidth - (int) (LEFT_MARGIN*dp * 2), LayoutParams.WRAP_CONTENT);
        }
        else{
            params = new RelativeLayout.LayoutParams(width, height);
        }

        if(isHorizon){
            params = new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
        }

        if(isCustomStyle == false && isHorizon == false) {
            params.setMargins((int) (LEFT_MARGIN*dp), (int) (TOP_MARGIN*dp), (int) (RIGHT_MARGIN*dp), (int) (BOTTOM_MARGIN*dp));
        }
        else if(isCustomStyle == false && isHorizon == true) {
            params.setMargins((int) (10*dp), (int) (TOP_MARGIN*dp), 0, (int) (BOTTOM_MARGIN*dp));
        }
        else{
            params.setMargins(marginLeft, marginTop, 0, 0);
        }

        linearLayout.setLayoutParams(params);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.setBackgroundDrawable(ImageLoader.getInstantce(context).getAssetsBitmapNoCache("bg_editview.9"));
        EditText editText = new EditText(context);
        editText.setHint(hint);
        editText.setText(text);
        editText.setTextColor(color);
        if (size != 0) {
            editText.setTextSize(DisplayUtils.px2sp(context, size));
        } else {
            editText.setTextSize(DEFAULT_TEXT_SIZE);
        }
        editText.setTag("Edit");
        editText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // The wrapper draws the frame, so the field's own background is removed; NO_EXTRACT_UI
        // stops landscape keyboards from replacing the dialog with a full-screen editor.
        editText.setBackgroundDrawable(null);
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        editText.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        if (align.equals(ALIGN_RIGHT)) {
            linearLayout.setGravity(Gravity.RIGHT);
        } else if (align.equals(ALIGN_CENTER)) {
            linearLayout.setGravity(Gravity.CENTER);
        } else {
            linearLayout.setGravity(Gravity.LEFT);
        }

        if (isCustomStyle) {
            editText.setPadding(0, 0, 0, 0);
        }

        linearLayout.addView(editText);
        // number asks for numeric input with decimals; ascii limits typed characters to the listed
        // letters and digits; other values accept any text.
        if (kbType.equals(EDIT_NUMBER)) {
            editText.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else if (kbType.equals(EDIT_ASCII)) {
            editText.setKeyListener(DigitsKeyListener.getInstance("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"));
            editText.setRawInputType(0x00000001);
        } else {
            editText.setRawInputType(0x00000001);
        }

        return linearLayout;
    }

    /**
     * Returns a 1 by 500 px placeholder view with RadioGroup layout params.
     */
    public static View emptyViewParse(Context context) {
        View view = new View(context);
        view.setLayoutParams(new RadioGroup.LayoutParams(1, 500));
        return view;
    }

    /**
     * Builds a fixed-size horizontal row of controls: widthp and heightp are used in pixels, and
     * each child is built with its row flag set, so it takes its "width" key and a 10 dp left
     * margin. Children are registered in mWidgetList like top-level controls, while rows, pages
     * and unknown types inside a row are skipped.
     */
    private LinearLayout horizonLayoutParse(Context context,String align,JSONArray paramObj,int widthp,int heightp) throws JSONException{

        final double dp = context.getResources().getDisplayMetrics().density;

        LinearLayout horizonView = new LinearLayout(context);
        ViewGroup.MarginLayoutParams marginParams = new LinearLayout.LayoutParams(widthp, heightp);
        marginParams.setMargins((int) (LEFT_MARGIN*dp), (int) (TOP_MARGIN*dp), (int) (0), (int) (BOTTOM_MARGIN*dp));

        horizonView.setLayoutParams(marginParams);
        horizonView.setOrientation(LinearLayout.HORIZONTAL);

        // top sets no gravity and keeps the LinearLayout default.
        if(align.equals(VALIGN_CENTER)){
            horizonView.setGravity(Gravity.CENTER_VERTICAL);
        }
        else if(align.equals(VALIGN_BOTTOM)){
            horizonView.setGravity(Gravity.BOTTOM);
        }

        for (int j = 0; j < paramObj.length(); j++) {
            JSONObject childJsonObj = paramObj.getJSONObject(j);
            View childView = null;
            ScriptViewWidget mWidget;
            if(childJsonObj.has("type")) {
                String childType = childJsonObj.getString("type");
                // Row children have no rect; cwidth and cheight come from width and height keys
                // and stay 0 when absent.
                int cwidth = 0;
                int cheight = 0;

                if (childType.equals(Label)) {

                    String text = (childJsonObj.has(PARAMS_TEXT)) ? childJsonObj.getString(PARAMS_TEXT) : "";

                    int size = 0;
                    if (childJsonObj.has(PARAMS_SIZE)) {
                        size = childJsonObj.getInt(PARAMS_SIZE);
                    }

                    String align2 = (childJsonObj.has(PARAMS_ALIGN)) ? childJsonObj.getString(PARAMS_ALIGN) : DEFAULT_ALIGN;

                    String colorStr = (childJsonObj.has(PARAMS_COLOR)) ? childJsonObj.getString(PARAMS_COLOR) : DEFAULT_TEXT_COLOR;

                    if (childJsonObj.has(PARAMS_WIDTH)) {
                        cwidth = childJsonObj.getInt(PARAMS_WIDTH);
                    }

                    String bg = "";

                    if (childJsonObj.has(PARAMS_BG)) {
                        bg = childJsonObj.getString(PARAMS_BG);
                    }

                    String extra = null;

                    if (childJsonObj.has(PARAMS_EXTRA)) {
                        extra = childJsonObj.getString(PARAMS_EXTRA);
                    }

                    childView = labelParse(context, text, bg, size, align2, extra, ColorParser.parse(colorStr),0,0,cwidth,0,true);

                }
                else if (childType.equals(RadioGroup)) {
                    String id = "";
                    if(childJsonObj.has(PARAMS_ID)){
                        id = childJsonObj.getString(PARAMS_ID);
                    }

                    boolean isVertical = false;
                    if (childJsonObj.has(PARAMS_TYPESET) && childJsonObj.getString(PARAMS_TYPESET).equals(VERTICAL)) {
                        isVertical = true;

                    }
                    int size = 0;
                    if (childJsonObj.has(PARAMS_SIZE)) {
                        size = childJsonObj.getInt(PARAMS_SIZE);
                    }

                    if (childJsonObj.has(PARAMS_WIDTH)) {
                        cwidth = childJsonObj.getInt(PARAMS_WIDTH);
                    }

                    String colorInt = (childJsonObj.has(PARAMS_COLOR)) ? childJsonObj.getString(PARAMS_COLOR) : "0";

                    String listStr;
                    String list = (childJsonObj.has(PARAMS_LIST)) ? childJsonObj.getString(PARAMS_LIST) : "";
                    String checkStr;
                    if (childJsonObj.has(PARAMS_SELECT)) {
                        checkStr = childJsonObj.getString(PARAMS_SELECT);
                    }
                    else{
                        checkStr = "0";
                    }

                    listStr = list;

                    ArrayList<String> mList = new ArrayList<String>();
                    String[] list2 = listStr.split(",");
                    for(int z=0;z<list2.length;z++){
                        mList.add(list2[z]);
                    }

                    // A saved value replaces "select", and a non-numeric result falls back to
                    // index 0, as for top-level groups.
                    if(mSettingParamsMap != null && mSettingParamsMap.containsKey(id)){
                        checkStr = mSettingParamsMap.get(id);
                    }

                    if(StringUtils.isNumeric(checkStr) == false){
                        checkStr = "0";
                    }

                    childView = radioGroupParse(context, size, Integer.parseInt(checkStr),
                            ColorParser.parse(colorInt), mList, 0, 0, cwidth, 0, isVertical, true);

                }
                else if (childType.equals(CheckBoxGroup)) {
                    String id = "";
                    if(childJsonObj.has(PARAMS_ID)){
                        id = childJsonObj.getString(PARAMS_ID);
                    }

                    String colorInt = "0";
                    if (childJsonObj.has(PARAMS_COLOR)) {
                        colorInt = childJsonObj.getString(PARAMS_COLOR);
                    }

                    boolean isVertical = false;
                    if (childJsonObj.has(PARAMS_TYPESET) && childJsonObj.getString(PARAMS_TYPESET).equals(VERTICAL)) {
                        isVertical = true;
                    }

                    int size = 0;
                    if (childJsonObj.has(PARAMS_SIZE)) {
                        size = childJsonObj.getInt(PARAMS_SIZE);
                    }

                    String listStr;
                    String list = (childJsonObj.has(PARAMS_LIST)) ? childJsonObj.getString(PARAMS_LIST) : "";
                    String checkStr = (childJsonObj.has(PARAMS_SELECT)) ? childJsonObj.getString(PARAMS_SELECT) : "";

                    if (childJsonObj.has(PARAMS_WIDTH)) {
                        cwidth = childJsonObj.getInt(PARAMS_WIDTH);
                    }

                    listStr = list;

                    // A saved value replaces the JSON selection before it is split on "@".
                    if (mSettingParamsMap != null && mSettingParamsMap.containsKey(id)) {
                        checkStr = mSettingParamsMap.get(id);
                    }
                    ArrayList<String> mList = new ArrayList<String>();
                    String[] list2 = listStr.split(",");
                    for (int z = 0; z < list2.length; z++) {
                        mList.add(list2[z]);
                    }

                    // e.g. "1@3" checks the second and fourth boxes; empty and non-numeric parts
                    // are skipped.
                    String[] check = checkStr.split(SELECT_DIVIDER);
                    ArrayList<Integer> mCheckList = new ArrayList<Integer>();

                    for(int z=0;z<check.length;z++){
                        if(check[z].length()!=0 && StringUtils.isNumeric(check[z])) {
                            mCheckList.add(Integer.parseInt(check[z]));
                        }
                    }

                    childView = checkboxGroupParse(context, size, ColorParser.parse(colorInt),
                            mCheckList, mList, 0, 0, cwidth, 0, isVertical, true);

                }
                else if (childType.equals(Edit)) {

                    String id = "";
                    if(childJsonObj.has(PARAMS_ID)){
                        id = childJsonObj.getString(PARAMS_ID);
                    }

                    String text = (childJsonObj.has(PARAMS_TEXT)) ? childJsonObj.getString(PARAMS_TEXT) : "";

                    String prompt = (childJsonObj.has(PARAMS_PROMPT)) ? childJsonObj.getString(PARAMS_PROMPT) : "";

                    int size = 0;
                    if (childJsonObj.has(PARAMS_SIZE)) {
                        size = childJsonObj.getInt(PARAMS_SIZE);
                    }

                    String align2 = (childJsonObj.has(PARAMS_ALIGN)) ? childJsonObj.getString(PARAMS_ALIGN) : DEFAULT_ALIGN;

                    String color = (childJsonObj.has(PARAMS_COLOR)) ? childJsonObj.getString(PARAMS_COLOR) : DEFAULT_TEXT_COLOR;

                    if (childJsonObj.has(PARAMS_WIDTH)) {
                        cwidth = childJsonObj.getInt(PARAMS_WIDTH);
                    }

                    String kbtype = (childJsonObj.has(PARAMS_KBTYPE)) ? childJsonObj.getString(PARAMS_KBTYPE) : DEFAULT_KBTYPE;

                    // A saved value replaces the initial text, as for top-level fields.
                    String value = text;
                    if (mSettingParamsMap != null && mSettingParamsMap.containsKey(id)) {
                        value = mSettingParamsMap.get(id);
                    }
                    childView = editParse(context, prompt, value, size, align2, kbtype, ColorParser.parse(color),0,0,cwidth,0,true);

                }
                else if (childType.equals(Web)) {

                    String url = (childJsonObj.has(PARAMS_URL)) ? childJsonObj.getString(PARAMS_URL) : "";

                    String align2 = (childJsonObj.has(PARAMS_ALIGN)) ? childJsonObj.getString(PARAMS_ALIGN) : DEFAULT_ALIGN;

                    String id = "";
                    if(childJsonObj.has(PARAMS_ID)){
                        id = childJsonObj.getString(PARAMS_ID);
                    }

                    if (childJsonObj.has(PARAMS_WIDTH)) {
                        cwidth = childJsonObj.getInt(PARAMS_WIDTH);
                    }

                    if (childJsonObj.has(PARAMS_HEIGHT)) {
                        cheight = childJsonObj.getInt(PARAMS_HEIGHT);
                    }

                    childView = webParse(context, url, align2,0,0,cwidth,cheight,true);

                }
                else if (childType.equals(Line)) {
                    String id = "";
                    if(childJsonObj.has(PARAMS_ID)){
                        id = childJsonObj.getString(PARAMS_ID);
                    }

                    String color = (childJsonObj.has(PARAMS_COLOR)) ? childJsonObj.getString(PARAMS_COLOR) : DEFAULT_TEXT_COLOR;

                    String align2 = (childJsonObj.has(PARAMS_ALIGN)) ? childJsonObj.getString(PARAMS_ALIGN) : DEFAULT_ALIGN;

                    if (childJsonObj.has(PARAMS_WIDTH)) {
                        cwidth = childJsonObj.getInt(PARAMS_WIDTH);
                    }

                    if (childJsonObj.has(PARAMS_HEIGHT)) {
                        cheight = childJsonObj.getInt(PARAMS_HEIGHT);
                    }

                    childView = lineParse(context, ColorParser.parse(color), align2,0,0,cwidth,cheight,true);

                }
                else if (childType.equals(ComboBox)) {
                    String id = "";
                    if(childJsonObj.has(PARAMS_ID)){
                        id = childJsonObj.getString(PARAMS_ID);
                    }

                    int size = 0;
                    if (childJsonObj.has(PARAMS_SIZE)) {
                        size = childJsonObj.getInt(PARAMS_SIZE);
                    }

                    String listStr = "";

                    String list = (childJsonObj.has(PARAMS_LIST)) ? childJsonObj.getString(PARAMS_LIST) : "";
                    String checkStr;
                    if (childJsonObj.has(PARAMS_SELECT)) {
                        checkStr = childJsonObj.getString(PARAMS_SELECT);
                    }
                    else{
                        checkStr = "0";
                    }

                    listStr = list;

                    if (childJsonObj.has(PARAMS_WIDTH)) {
                        cwidth = childJsonObj.getInt(PARAMS_WIDTH);
                    }

                    // A saved value replaces "select"; if building with it throws, the catch below
                    // rebuilds from the JSON select alone.
                    if (mSettingParamsMap != null && mSettingParamsMap.containsKey(id)) {
                        checkStr = mSettingParamsMap.get(id);
                    }

                    ArrayList<String> mList = new ArrayList<String>();
                    String[] list2 = listStr.split(",");
                    for(int z=0;z<list2.length;z++){
                        mList.add(list2[z]);
                    }

                    try {
                        if(StringUtils.isNumeric(checkStr) == false) {
                            checkStr = "0";
                        }
                        childView = comboBoxParse(context, size, Integer.parseInt(checkStr), mList,0,0,cwidth,0,true);
                    }
                    catch (Exception e) {
                        if (childJsonObj.has(PARAMS_SELECT)) {
                            checkStr = childJsonObj.getString(PARAMS_SELECT);
                        }
                        else{
                            checkStr = "0";
                        }
                        if(StringUtils.isNumeric(checkStr) == false) {
                            checkStr = "0";
                        }
                        childView = comboBoxParse(context, size, Integer.parseInt(checkStr), mList,0,0,cwidth,0,true);
                    }
                }
                else if (childType.equals(Image)) {
                    String src = (childJsonObj.has(PARAMS_SRC)) ? childJsonObj.getString(PARAMS_SRC) : "";
                    if (childJsonObj.has(PARAMS_WIDTH)) {
                        cwidth = childJsonObj.getInt(PARAMS_WIDTH);
                    }

                    childView = imageParse(context,src,0,0,cwidth,0,true);
                }

                if (childView != null) {
                    horizonView.addView(childView);

                    mWidget = new ScriptViewWidget();

                    if(childType.equals(RadioGroup)){
                        mWidget.setView((RadioGroup)childView.findViewWithTag("RadioGroup"));
                    }
                    else if(childType.equals(CheckBoxGroup)){
                        mWidget.setView((RadioGroup)childView.findViewWithTag("CheckBoxGroup"));
                    }
                    else if(childType.equals(ComboBox)){
                        mWidget.setView((TextView)childView.findViewWithTag("ComboBox"));
                    }
                    else if(childType.equals(Edit)){
                        mWidget.setView((EditText)childView.findViewWithTag("Edit"));
                    }
                    else{
                        mWidget.setView(childView);
                    }

                    mWidget.setType(childType);

                    if(childJsonObj.has(PARAMS_ID)){
                        mWidget.setId(childJsonObj.getString(PARAMS_ID));
                    }

                    mWidgetList.add(mWidget);
                }
            }
        }

       return horizonView;
   }

   private LinearLayout webParse(Context context, String html, String align,int marginLeft,int marginTop,int width,int height,boolean isHorizon) {
        LinearLayout linearLayout = new LinearLayout(context);
        final double mdp = context.getResources().getDisplayMetrics().density;
        ViewGroup.MarginLayoutParams mLayoutParams = null;

        if(isCustomStyle == false) {
            mLayoutParams = new LinearLayout.LayoutParams(width, height);
        }
        else{
            mLayoutParams = new RelativeLayout.LayoutParams(width, height);
        }

        if(isHorizon){
            mLayoutParams = new LinearLayout.LayoutParams(width, height);
        }

        if(isCustomStyle == false && isHorizon == false) {
            mLayoutParams.setMargins((int) (7*mdp), (int) (TOP_MARGIN*mdp), (int) (7*mdp), (int) (BOTTOM_MARGIN*mdp));
        }
        else if(isCustomStyle == false && isHorizon == true) {
            mLayoutParams.setMargins((int) (10*mdp), (int) (TOP_MARGIN*mdp), 0, (int) (BOTTOM_MARGIN*mdp));
        }
        else{
            mLayoutParams.setMargins(marginLeft, marginTop, 0, 0);
        }

        linearLayout.setLayoutParams(mLayoutParams);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);

        ExWebView webView = new ExWebView(context);
        // The web view receives the same params object as its wrapper, so it has the same size and
        // margins.
        webView.setLayoutParams(mLayoutParams);
        // Pages loaded in this view can call this object's @JavascriptInterface methods under the
        // name xxscript.
        webView.addJavascriptInterface(this, "xxscript");
        if(html.startsWith("http://") || html.startsWith("https://")) {
            webView.loadUrl(html);
        }
        else{
            webView.getSettings().setDefaultTextEncodingName("UTF -8");
            // Base64 keeps '#' and '%' in the page from being read as URL syntax.
            webView.loadData(Base64.encodeToString(html.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP),
                    "text/html; charset=UTF-8", "base64");
        }
        if (align.equals(ALIGN_RIGHT)) {
            linearLayout.setGravity(Gravity.RIGHT);
        } else if (align.equals(ALIGN_CENTER)) {
            linearLayout.setGravity(Gravity.CENTER);
        } else {
            linearLayout.setGravity(Gravity.LEFT);
        }
        linearLayout.addView(webView);
        return linearLayout;
    }


    @JavascriptInterface
    public void callback(String str) {
    }

    /**
     * A ClickableSpan that forwards its click to a View.OnClickListener, letting labelParse attach
     * the confirm-and-open logic to each matched phrase.
     */
    private class Clickable extends ClickableSpan implements View.OnClickListener {
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener l) {
            mListener = l;
        }

        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }
    }

    /**
     * Record of one reported control: its type string, its id, empty when the JSON had none, and
     * the view getResult reads.
     */
    private class ScriptViewWidget{
        String id = "";

        View view = null;

        String type;

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public View getView() {
            return view;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setView(View view) {
            this.view = view;
        }
    }

    /**
     * Creates the window content: it reads the optional width and height, clamps them to the
     * display, stores the width for _parse, builds the layout, and returns it tagged with the
     * filled window parameters.
     */
    @Override
    protected View getLayout(WindowManager.LayoutParams param) {

        int width = 0;
        int height = 0;

        final Context context = ContextFinder.getApplication();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        RelativeLayout layout = new RelativeLayout(context);

        try{
            JSONObject jsObj = new JSONObject(m_json);

            // Both keys are needed; e.g. width 2000 on a 1080 px display becomes 1080, and a
            // height above the display height becomes the display height minus 50.
            if(jsObj.has("width") && jsObj.has("height")){
                width = jsObj.getInt("width");
                height = jsObj.getInt("height");
                if(width > wm.getDefaultDisplay().getWidth()){
                    width = wm.getDefaultDisplay().getWidth();
                }
                if(height > wm.getDefaultDisplay().getHeight()){
                    height = wm.getDefaultDisplay().getHeight()-50;
                }
            }
            else{
                width = 0;
            }
        }
        catch (JSONException e){
            e.printStackTrace();
        }

        // Must be set before _parse, which reads m_width for the button sizes, divider and every
        // stacked control width.
        m_width = width;

        _parse(layout);


        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        WindowManager.LayoutParams params = param;
        // flags is assigned, not OR-ed, so any flags already in param are replaced by
        // FLAG_NOT_TOUCH_MODAL plus mFloatViewFlags.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.type = mFloatViewType;
        params.flags |= mFloatViewFlags;
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        params.format = PixelFormat.RGBA_8888;
        // Without both sizes the window is the full display width and 50 px short of the display
        // height.
        if(width!=0 && height!=0) {
            params.width = width;
            params.height = height;
        }
        else{
            params.width = wm.getDefaultDisplay().getWidth();
            params.height = wm.getDefaultDisplay().getHeight()-50;
        }
        // The filled params are attached to the returned view as its tag.
        layout.setTag(params);

        return layout;
    }

    /**
     * Returns "" after a parse failure; otherwise the OK/Cancel flag followed by one field per
     * recorded Edit, Page, RadioGroup, CheckBoxGroup and ComboBox, in build order, while labels,
     * lines, images and web views are skipped. e.g. OK, an Edit "name" holding Bob and an unnamed
     * combo on index 2 give "1®name:Bob®2". Fields with ids are also collected as JSON for the
     * config file.
     */
    @Override
    public String getResult() {


        if (m_isUIParseError) {
            return "";
        } else {
            JSONArray resultParam = new JSONArray();

            StringBuilder sb = new StringBuilder();
            sb.append("" + mIsEdit);

            for(ScriptViewWidget mWidget:mWidgetList){
                if(mWidget.getType().equals(Edit)){
                    EditText mText = (EditText)mWidget.getView();
                    if(mWidget.getId().length()!=0) {
                        JSONObject object = new JSONObject();
                        try {
                            object.put(PARAMS_ID, mWidget.getId());
                            object.put("value", mText.getText().toString());
                            resultParam.put(object);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Edits without an id add only their text, and since they add no JSON
                        // entry their values are never saved.
                        sb.append(CONFIG_PARAM_DIVIDER + mWidget.getId() + CONFIG_PARAM_ID_DIVIDER + mText.getText().toString());
                    }
                    else{
                        sb.append(CONFIG_PARAM_DIVIDER + mText.getText().toString());
                    }
                }
                else if(mWidget.getType().equals(Page)){
                    RelativeLayout mTab = (RelativeLayout) mWidget.getView();
                    JSONObject object = new JSONObject();
                    // The page whose tag equals the selected tab reports "1" and every other page
                    // "0"; every Page widget has an id because markers are only made for pages
                    // with one.
                    if(((Integer)mTab.getTag()) == mNowTabPosition){
                        try {
                            object.put(PARAMS_ID, mWidget.getId());
                            object.put("value","1");
                            resultParam.put(object);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        sb.append(CONFIG_PARAM_DIVIDER + mWidget.getId() + CONFIG_PARAM_ID_DIVIDER + "1");
                    }
                    else{
                        try {
                            object.put(PARAMS_ID, mWidget.getId());
                            object.put("value","0");
                            resultParam.put(object);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        sb.append(CONFIG_PARAM_DIVIDER + mWidget.getId() + CONFIG_PARAM_ID_DIVIDER + "0");
                    }
                }
                else if(mWidget.getType().equals(RadioGroup)){
                    RadioGroup mGroup = (RadioGroup)mWidget.getView();

                    StringBuilder data = new StringBuilder();
                    // Only the first checked button is reported; with none checked the value is
                    // empty.
                    for(int i=0;i<mGroup.getChildCount();i++){
                        RadioButton mButton = (RadioButton)mGroup.getChildAt(i);
                        if(mButton.isChecked()){
                            data.append(i);
                            break;
                        }
                    }
                    if(mWidget.getId().length()!=0) {
                        JSONObject object = new JSONObject();
                        try {
                            object.put(PARAMS_ID, mWidget.getId());
                            object.put("value", data.toString());
                            resultParam.put(object);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        sb.append(CONFIG_PARAM_DIVIDER + mWidget.getId() + CONFIG_PARAM_ID_DIVIDER + data.toString());
                    }
                    else{
                        sb.append(CONFIG_PARAM_DIVIDER + data.toString());
                    }
                }
                else if(mWidget.getType().equals(CheckBoxGroup)){
                    RadioGroup mGroup = (RadioGroup)mWidget.getView();
                    StringBuilder data = new StringBuilder();
                    boolean isHit = false;
                    for(int i=0;i<mGroup.getChildCount();i++){
                        CheckBox mButton = (CheckBox)mGroup.getChildAt(i);
                        if(mButton.isChecked()){
                            // Each checked index is followed by "@", e.g. boxes 0 and 2 give
                            // "0@2@".
                            data.append(i + SELECT_DIVIDER);
                            isHit = true;
                        }
                    }
                    if(!isHit){
                        data.append("");
                    }
                    // The JSON value keeps the trailing divider, e.g. "0@2@"; only the string
                    // result is trimmed below, and parseContentView skips the empty part when it
                    // reloads the value.
                    if(mWidget.getId().length()!=0) {
                        JSONObject object = new JSONObject();
                        try {
                            object.put(PARAMS_ID, mWidget.getId());
                            object.put("value", data.toString());
                            resultParam.put(object);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        sb.append(CONFIG_PARAM_DIVIDER + mWidget.getId() + CONFIG_PARAM_ID_DIVIDER + data.toString());
                    }
                    else{
                        sb.append(CONFIG_PARAM_DIVIDER + data.toString());
                    }
                    // drop the trailing select divider
                    if(sb.toString().endsWith(SELECT_DIVIDER)) {
                        sb.deleteCharAt(sb.length() - 1);
                    }
                }
                else if(mWidget.getType().equals(ComboBox)){
                    TextView mText = (TextView) mWidget.getView();
                    if(mWidget.getId().length()!=0) {
                        JSONObject object = new JSONObject();
                        try {
                            object.put(PARAMS_ID, mWidget.getId());
                            // The combo's chosen index is stored as its text view's id, so it is
                            // saved as a number.
                            object.put("value", mText.getId());
                            resultParam.put(object);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        sb.append(CONFIG_PARAM_DIVIDER + mWidget.getId() + CONFIG_PARAM_ID_DIVIDER + mText.getId());
                    }
                    else{
                        sb.append(CONFIG_PARAM_DIVIDER + mText.getId());
                    }
                }
            }

            // Values are written only after OK and only when a config file was named, so a
            // cancelled dialog leaves the saved settings as they were.
            if (mIsEdit == 1) {
                if (mSettingParamFilePath != null) {
                    FileUtils.writeFile(mSettingParamFilePath, resultParam.toString(), false);
                }
            }

            return sb.toString();
        }
    }
}
