/*
 * Builds one clickable menu row as a ConstraintLayout in code: a title text, an icon image and,
 * when the data has one, a small badge text taken from the bundle value. The caller sets colour,
 * size and badge alignment through the setters, then calls createMenuLayout, which reads those
 * fields at that moment, so later setter calls affect only rows built afterwards. The title gets a
 * derived view id that the icon and badge use as their constraint anchor. The icon is either a
 * remote SVG fetched through Glide with an Authorization header, falling back to a bundled
 * drawable on error, or that drawable directly when the data has no icon path.
 */
package ru.quavinia.android.views;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.dating.mylove.R;

import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.glide.SvgSoftwareLayerSetter;
import ru.quavinia.android.utils.ActivityUtils;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.BasicAuthorization;
import ru.quavinia.android.utils.NumberUtil;
import ru.quavinia.android.vo.MenuChatData;
import ru.quavinia.android.widget.AppTextView;

public class CompetitionViewGenerator {

    private static final String logTag = CompetitionViewGenerator.class.toString();
    /**
     * -1 means no size was set, so the text views keep the size from their style; any other value
     * is passed to setTextSize, which reads it as sp.
     */
    int textSize = -1;
    /**
     * Holds a colour resource id, not an ARGB value: createMenuTextView resolves it through
     * getResources().getColor, so setTextColor must also be given a resource id.
     */
    int textColor;
    /**
     * When true the badge sits right after the title's end; when false it is pinned to the
     * container's end edge instead.
     */
    boolean alignBundleToMenu = true;

    Context context;

    public CompetitionViewGenerator(Context context) {
        this.context = context;
        this.textColor = R.color.black;
    }

    private AppTextView createMenuTextView(MenuChatData menuChatData, View.OnClickListener onClickListener, int id) {
        AppTextView menuTextView = new AppTextView(new ContextThemeWrapper(context, R.style.TextView_Menu_PrimaryAdditional), null, R.style.TextView_Menu_PrimaryAdditional);
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;

        // The title's id is the caller's id plus 100 (for example 3 becomes 103); the badge and,
        // in the no-icon case, the image constrain to the title by this id, so it must be set
        // before either is built.
        menuTextView.setId(id + 100);
        menuTextView.setText(menuChatData.getTitle());
        menuTextView.setLayoutParams(layoutParams);
        menuTextView.setTextColor(context.getResources().getColor(textColor));
        // Only an explicit size overrides the style's size; the -1 default leaves it alone.
        if (textSize != -1) {
            menuTextView.setTextSize(textSize);
        }
        return menuTextView;
    }

    private AppTextView createBundleTextView(String bundle, int menuTextId) {
        AppTextView bundleTextView = new AppTextView(new ContextThemeWrapper(context, R.style.TextView_Menu_Notification), null, R.style.TextView_Menu_Notification);
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        // Both layouts pin only the badge's top to the parent; the horizontal anchor depends on
        // alignBundleToMenu.
        if (alignBundleToMenu) {
            layoutParams.startToEnd = menuTextId;
        } else {
            layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        }
        bundleTextView.setText(bundle);
        bundleTextView.setLayoutParams(layoutParams);
        bundleTextView.setGravity(Gravity.CENTER_VERTICAL);
        if (textSize != -1) {
            bundleTextView.setTextSize(textSize);
        }
        // Adds 5 dp of horizontal padding on each side, with no vertical padding.
        int paddingDp = ActivityUtils.dpToPx(context, 5);
        bundleTextView.setPadding(paddingDp, 0, paddingDp, 0);

        return bundleTextView;
    }

    private void loadIcon(ImageView imageView, String icon) {
        // The icon path is appended straight after the domain with no separator, so it must begin
        // with its own slash.
        String iconFullUrl = "https://" + AppPreferences.getInstance().getDomain() + icon;

        LazyHeaders.Builder builder = new LazyHeaders.Builder();
        BasicAuthorization basicAuthorization = new BasicAuthorization("admin", "PASSWORD_PLACEHOLDER");
        // Glide sends this header with the icon request, so the server can demand Basic
        // authorization for icon files.
        builder.addHeader("Authorization", basicAuthorization);
        LazyHeaders lazyHeaders = builder.build();

        Log.d(logTag, "----------> loadIconForImageView() iconFullUrl = " + iconFullUrl);

        RequestBuilder<PictureDrawable> requestBuilder;

        requestBuilder = GlideApp.with(context)
                .as(PictureDrawable.class)
                .error(R.drawable.ic_menu_competition)
                .listener(new SvgSoftwareLayerSetter());

        // Clears any earlier image first, so a reused ImageView shows nothing rather than a stale
        // icon while the new one loads.
        imageView.setImageDrawable(null);

        // Wrapping the URL in a GlideUrl carries the headers with the request; if loading or
        // decoding fails, the error drawable set above is shown instead.
        requestBuilder.load(new GlideUrl(iconFullUrl, lazyHeaders)).into(imageView);
    }

    public ConstraintLayout createMenuLayout(MenuChatData menuChatData, View.OnClickListener onClickListener, boolean hasIcon, int id, boolean fillWidth) {
        AppTextView menuTextView = createMenuTextView(menuChatData, onClickListener, id);

        ConstraintLayout container = new ConstraintLayout(context);
        // fillWidth makes the row span its parent's width; otherwise the row wraps its content.
        // Either way the height wraps.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams((fillWidth) ? ConstraintLayout.LayoutParams.MATCH_PARENT : ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(layoutParams);
        int paddingDp = ActivityUtils.dpToPx(context, 7);
        int marginDp = ActivityUtils.dpToPx(context, 5);
        // There are 7 dp of padding on the left, top and bottom and none on the right.
        container.setPadding(paddingDp, paddingDp, 0, paddingDp);
        container.setOnClickListener(onClickListener);

        ImageView imageView = new ImageView(context);
        // The icon is a square one text line tall plus 5 dp. For example, a 40 px line height at
        // density 2 gives 40 + 10 = 50 px per side.
        ConstraintLayout.LayoutParams iconLayoutParams = new ConstraintLayout.LayoutParams(menuTextView.getLineHeight() + marginDp, menuTextView.getLineHeight() + marginDp);
        iconLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        iconLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        // With an icon, the image sits at the row's left edge; without one, it is placed to the
        // right of the title.
        if (hasIcon) {
            iconLayoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        } else {
            iconLayoutParams.leftToRight = menuTextView.getId();
        }
        imageView.setLayoutParams(iconLayoutParams);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBottom(0);

        // In the no-icon case the image is pushed 10 dp away from the title text.
        if (!hasIcon) {
            ViewGroup.MarginLayoutParams imageParams = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
            imageParams.leftMargin = ActivityUtils.dpToPx(context, 10);
            // On API 17 and later the start margin is also set, because layout-direction-aware
            // params use the start margin.
            if (Build.VERSION.SDK_INT >= 17) {
                imageParams.setMarginStart(ActivityUtils.dpToPx(context, 10));
            }
            imageView.setLayoutParams(imageParams);
        }

        Log.d(logTag, "-----------> imageView width = " + imageView.getWidth() +
                " | height = " + imageView.getHeight() +
                " menuTextView.getLineHeight() = " + menuTextView.getLineHeight() +
                " | menuTextView.getMeasuredHeight() = " + menuTextView.getMeasuredHeight()
        );


        AppTextView bundleTextView = null;
        // The badge view is created only when the data has a non-null bundle value, and only then
        // is it added to the row.
        if (menuChatData.getBundle() != null) {
            bundleTextView = createBundleTextView(menuChatData.getBundle(), menuTextView.getId());
        }

        if (bundleTextView != null) {
            Log.d(logTag, "----------> add bundleTextView to constraint layout");
            container.addView(bundleTextView);
        } else {
            Log.d(logTag, "---------> bundleTextView is null !");
        }

        // Children are added in the order badge, image, title, so the title draws on top of the
        // other two.
        container.addView(imageView);
        container.addView(menuTextView);

        // The title has no horizontal constraint, so it starts at the row's left; left padding of
        // the icon width plus 15 dp moves its text clear of the icon. For example, a 50 px icon at
        // density 2 gives 50 + 30 = 80 px of padding.
        if (hasIcon) {
            int textMarginLeftDp = ActivityUtils.dpToPx(context, 15);
            int textMarginRightDp = ActivityUtils.dpToPx(context, 8);
            menuTextView.setPadding(iconLayoutParams.width + textMarginLeftDp, 0, textMarginRightDp, 0);
        }

        // A non-null icon path triggers the network load; otherwise the bundled competition
        // drawable is shown at once.
        if (menuChatData.getIcon() != null) {
            loadIcon(imageView, menuChatData.getIcon());
        } else {
            imageView.setImageResource(R.drawable.ic_menu_competition);
        }


        return container;
    }

    /**
     * Badge alignment is read when createMenuLayout runs, so call this setter before building a
     * row.
     */
    public void setAlignBundleToMenu(boolean alignBundleToMenu) {
        this.alignBundleToMenu = alignBundleToMenu;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

}
