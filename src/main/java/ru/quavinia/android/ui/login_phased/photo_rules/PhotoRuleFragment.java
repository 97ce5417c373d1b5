/*
 * Shows one page of photo rules: a good and a bad example image, sized square and picked by rule
 * index and gender. newInstance packs the index, the image size and the gender into the arguments.
 * onCreateView reads them, sizes both images and, for males, swaps the good image. onViewCreated,
 * which runs after it, then chooses the bad image.
 */
package ru.quavinia.android.ui.login_phased.photo_rules;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.dating.mylove.R;

import ru.quavinia.android.utils.UserUtil;

public class PhotoRuleFragment extends Fragment {

    private ImageView goodImage;
    private ImageView badImage;

    private int ruleIndex = -1;

    private int imageHeight = 0;

    String gender = null;

    private static final String logTag = PhotoRuleFragment.class.toString();

    /**
     * imageHeight is used as both width and height, in pixels, since it is written straight into
     * the layout params.
     */
    public static PhotoRuleFragment newInstance(int ruleIndex, int imageHeight, String gender) {
        Bundle args = new Bundle();
        args.putInt("rule_index", ruleIndex);
        args.putInt("rule_image_height", imageHeight);
        args.putString("gender", gender);
        PhotoRuleFragment fragment = new PhotoRuleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void readArguments(Bundle arguments) {
        if (arguments != null) {
            ruleIndex = arguments.getInt("rule_index");
            imageHeight = arguments.getInt("rule_image_height");
            gender = arguments.getString("gender");
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        int badImageRes = R.drawable.photo_rule_img_1_b;

        // Index 0 and any index outside 0–3, including the unset -1, show the first rule. Example:
        // index 2 with a male gender gives photo_rule_img_3_b, and otherwise photo_rule_img_3.
        switch (ruleIndex) {
            case 0:
            default:
                if (!UserUtil.isMale(gender)) {
                    badImageRes = R.drawable.photo_rule_img_1;
                }
                break;
            case 1:
                badImageRes = UserUtil.isMale(gender) ? R.drawable.photo_rule_img_2_b : R.drawable.photo_rule_img_2;
                break;
            case 2:
                badImageRes = UserUtil.isMale(gender) ? R.drawable.photo_rule_img_3_b : R.drawable.photo_rule_img_3;
                break;
            case 3:
                badImageRes = UserUtil.isMale(gender) ? R.drawable.photo_rule_img_4_b : R.drawable.photo_rule_img_4;
                break;
        }
        // badImage was found in onCreateView, which always runs before this method.
        badImage.setImageResource(badImageRes);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        readArguments(savedInstanceState);
        View photoRuleFragmentView = inflater.inflate(R.layout.fragment_photo_rule, container, false);


        // Arguments, when present, override whatever readArguments took from the saved state, so
        // the values from newInstance win.
        Bundle bundle = getArguments();
        if (bundle != null) {
            ruleIndex = bundle.getInt("rule_index");
            imageHeight = bundle.getInt("rule_image_height");
            gender = bundle.getString("gender");
        }

        goodImage = photoRuleFragmentView.findViewById(R.id.photo_rule_img_good);
        badImage = photoRuleFragmentView.findViewById(R.id.photo_rule_img_bad);

        goodImage.getLayoutParams().width = imageHeight;
        goodImage.getLayoutParams().height = imageHeight;

        badImage.getLayoutParams().width = imageHeight;
        badImage.getLayoutParams().height = imageHeight;

        //для мужчин хороший пример - общий
        if (UserUtil.isMale(gender)) {
            goodImage.setImageResource(R.drawable.photo_rule_img_common_b);
        }

        return photoRuleFragmentView;
    }
}
