/*
 * Builds system chooser intents for sharing a link and for picking or capturing an image, and
 * reports share progress back to a fragment. createShareChooser finds activities for the original
 * share action and for mailto, and keeps the ranked apps plus every mail app. It sorts them, turns
 * each into an explicit intent with optional UTM tags and starts the chooser, falling back to a
 * plain chooser when nothing qualifies. The static fragment field links that call to
 * ShareLinkReceiver, which the chooser fires on API 22 and above. For images, getTempPhotoUri
 * supplies a FileProvider uri, and createPickImageIntent grants camera apps access to it.
 */
package ru.quavinia.android.utils;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.dating.mylove.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.quavinia.android.ui.contest.CompetitionFragment;

public class IntentChooserBuilder {

    /**
     * Rank per package name: lower ranks sort earlier, and gaps such as the missing 13 change
     * nothing because only relative order counts. Unlisted packages get 1000 from getAppOrder, and
     * from the share-action query only listed packages are kept.
     */
    final public static Map<String, Integer> SHARE_APP_ORDER = new HashMap<>();
    final public static String TAG = "IntentChooserBuilder";

    /**
     * Holds only the fragment of the latest createShareChooser call, so a receiver broadcast
     * arriving later applies to whichever fragment was stored last.
     */
    static Fragment fragment;

    static {
        SHARE_APP_ORDER.put("com.google.android.apps.docs", 0);       // Google Docs
        SHARE_APP_ORDER.put("com.facebook.katana", 1);                 // Facebook
        SHARE_APP_ORDER.put("com.twitter.android", 2);                 // Twitter
        SHARE_APP_ORDER.put("org.telegram.messenger", 3);              // Telegram
        SHARE_APP_ORDER.put("com.viber.voip", 4);                      // Viber
        SHARE_APP_ORDER.put("com.instagram.android", 5);               // Instagram
        SHARE_APP_ORDER.put("com.vkontakte.android", 6);               // VKontakte
        SHARE_APP_ORDER.put("com.snapchat.android", 7);                // Snapchat
        SHARE_APP_ORDER.put("com.skype.raider", 8);                    // Skype
        SHARE_APP_ORDER.put("com.reddit.frontpage", 9);                // Reddit
        SHARE_APP_ORDER.put("com.google.android.youtube", 10);         // YouTube
        SHARE_APP_ORDER.put("com.google.android.apps.plus", 11);       // Google +
        SHARE_APP_ORDER.put("com.google.android.email", 12);           // Email
        SHARE_APP_ORDER.put("com.android.mms", 14);                    // MMS, SMS
        SHARE_APP_ORDER.put("com.whatsapp", 15);                       // Whatsapp
        SHARE_APP_ORDER.put("com.tumblr", 16);                         // Tumblr
        SHARE_APP_ORDER.put("com.pinterest", 17);                      // Pinterest
        SHARE_APP_ORDER.put("com.zhiliaoapp.musically", 18);           // Tik Tok
        SHARE_APP_ORDER.put("com.flickr.android", 19);                 // Flickr
        SHARE_APP_ORDER.put("com.facebook.orca", 20);                  // Messenger
        SHARE_APP_ORDER.put("com.tencent.mm", 21);                     // WeChat
        SHARE_APP_ORDER.put("com.quora.android", 22);                  // Quora
        // other apps must be with order 1000!
    }


    public static void createShareChooser(Fragment fragment, Intent originIntent, PackageManager packageManager,
                                          String url, String title, boolean addUTMLabels) {

        IntentChooserBuilder.fragment = fragment;
        Intent chooserIntent = null;
        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        List<HashMap<String, String>> shareIntentsInfo = new ArrayList<>();
        // Only action and type are copied, so the query lists every activity for that kind of
        // share, free of the original's package, data or component.
        Intent sendIntent = new Intent(originIntent.getAction());
        Set<String> knownApps = SHARE_APP_ORDER.keySet();

        sendIntent.setType(originIntent.getType());
        List<ResolveInfo> resInfo = packageManager.queryIntentActivities(sendIntent, 0);
        // Queried separately so that mail apps appear even when they do not handle the share
        // action.
        Intent emailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:" + url));
        List<ResolveInfo> otherResInfo = packageManager.queryIntentActivities(emailIntent, 0);
        Log.d(TAG, "--------> otherResInfo.size = " + otherResInfo.size());

        Intent clickedIntent = new Intent(fragment.getContext(), ShareLinkReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending broadcast across calls and
        // replaces its extras each time.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(fragment.getContext(), 0, clickedIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // When nothing resolves, or only unknown apps resolve, the fallback below still shows a
        // plain chooser.
        if (!resInfo.isEmpty() || !otherResInfo.isEmpty()) {

            // Only the first activity of the rank-0 package is kept, because every intent for that
            // package is relabelled as the clipboard entry and several would show as duplicates.
            // For example, two of its activities followed by one ranked app keep the first and the
            // ranked app; every other listed package keeps all its activities.
            boolean googleDocsFound =  false;
            for (ResolveInfo info : resInfo) {
                if (knownApps.contains(info.activityInfo.packageName)) {
                    HashMap<String, String> intentInfo = new HashMap<String, String>();
                    intentInfo.put("packageName", info.activityInfo.packageName);
                    intentInfo.put("className", info.activityInfo.name);
                    intentInfo.put("simpleName", String.valueOf(info.activityInfo.loadLabel(packageManager)));
                    if (!info.activityInfo.packageName.equals("com.google.android.apps.docs") ||
                            info.activityInfo.packageName.equals("com.google.android.apps.docs") && !googleDocsFound) {
                        shareIntentsInfo.add(intentInfo);
                    }
                    if (!googleDocsFound && info.activityInfo.packageName.equals("com.google.android.apps.docs"))
                        googleDocsFound =  true;
                }
            }

            // Every mail handler is added, ranked or not, and labelled email; a ranked package
            // that also handles mailto therefore appears twice, once under its own label.
            for (ResolveInfo info : otherResInfo) {
                HashMap<String, String> intentInfo = new HashMap<String, String>();
                intentInfo.put("packageName", info.activityInfo.packageName);
                intentInfo.put("className", info.activityInfo.name);
                intentInfo.put("simpleName", "email");
                shareIntentsInfo.add(intentInfo);
            }


            if (!shareIntentsInfo.isEmpty()) {

                // Collections.sort is stable, so equal ranks keep query order; e.g. ranks 2, 1000,
                // 1 come out as 1, 2, 1000, and unranked mail apps stay in the package manager's
                // order.
                Collections.sort(shareIntentsInfo, new Comparator<HashMap<String, String>>() {
                    @Override
                    public int compare(HashMap<String, String> lhs, HashMap<String, String> rhs) {
                        int val1 = getAppOrder(lhs.get("packageName"));
                        int val2 = getAppOrder(rhs.get("packageName"));
                        return val1 < val2 ? -1 : val1 > val2 ? 1 : 0;
                    }
                });

                for (HashMap<String, String> intentInfo : shareIntentsInfo) {
                    // Each clone keeps the original's extras, so EXTRA_TEXT stays as the caller
                    // set it unless UTM tags replace it.
                    Intent targetedShareIntent = (Intent) originIntent.clone();
                    if (intentInfo.get("packageName").equals("com.google.android.apps.docs")) {
                        targetedShareIntent.setPackage(intentInfo.get("packageName"));
                        targetedShareIntent.setClassName(intentInfo.get("packageName"), intentInfo.get("className"));
                        if (addUTMLabels) {
                            targetedShareIntent.putExtra(Intent.EXTRA_TEXT, url + "?utm_medium=clipboard&utm_source=clipboard");
                        }
                        // The LabeledIntent shows this target with the app's clipboard label and
                        // icon; the icon is looked up in the package passed beside it, hence the
                        // app's own package name.
                        LabeledIntent labeledIntent = new LabeledIntent(targetedShareIntent,
                                fragment.getActivity().getPackageName(), fragment.getString(R.string.copy_clipboard), R.drawable.ic_clipboard);
                        targetedShareIntents.add(labeledIntent);
                    } else {
                        targetedShareIntent.setPackage(intentInfo.get("packageName"));
                        targetedShareIntent.setClassName(intentInfo.get("packageName"), intentInfo.get("className"));
                        if (addUTMLabels) {
                            if (intentInfo.get("simpleName").equals("email")) {
                                targetedShareIntent.putExtra(Intent.EXTRA_TEXT, url + "?utm_medium=email&utm_source=email");
                            } else {
                                // The source tag is the app label with slashes removed, e.g. url U
                                // and label "Chat/App" give
                                // U?utm_medium=social_media&utm_source=ChatApp.
                                targetedShareIntent.putExtra(Intent.EXTRA_TEXT, url + "?utm_medium=social_media&utm_source=" +
                                        intentInfo.get("simpleName").replace("/", ""));
                            }
                        }
                        targetedShareIntents.add(targetedShareIntent);
                    }
                    Log.d(TAG, "----------> targetedIntent simpleName = " + intentInfo.get("simpleName"));
                }

                // Only the three-argument form reports the chosen app to ShareLinkReceiver; on
                // older releases no choice is ever reported.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    // The last, lowest-ranked target becomes the chooser's main intent, and the
                    // rest go in EXTRA_INITIAL_INTENTS; e.g. sorted [a, b, c] makes c the main
                    // one. The non-empty check above guarantees an element to remove.
                    chooserIntent = Intent.createChooser(targetedShareIntents.remove(targetedShareIntents.size() - 1), title,
                            pendingIntent.getIntentSender());
                } else {
                    chooserIntent = Intent.createChooser(targetedShareIntents.remove(targetedShareIntents.size() - 1), title);
                }

                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
            }
        }
        // Reached when nothing resolved, or when nothing was ranked or a mail app; this path
        // always tags share/none, even when addUTMLabels is false.
        if (chooserIntent == null) {

            Intent defaultShareIntent = (Intent) originIntent.clone();
            defaultShareIntent.putExtra(Intent.EXTRA_TEXT, url + "?utm_medium=share&utm_source=none");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                chooserIntent = Intent.createChooser(defaultShareIntent, title, pendingIntent.getIntentSender());
            } else {
                chooserIntent = Intent.createChooser(defaultShareIntent, title);
            }

        }

        fragment.startActivity(chooserIntent);
        // Runs right after the chooser starts, before the user picks anything, so the share is
        // marked open even if it is then cancelled.
        notifyShareFinished();
    }

    /**
     * Each call makes a new uniquely named camera*.jpg in the internal cache and returns its
     * FileProvider uri under the app's declared authority. Only IOException from file creation is
     * caught, and it returns null so the caller falls back to the external cache.
     */
    private static Uri createCachePhotoUri(Context context) {
        Log.d(TAG, "--------> getCachePhotoFile()");

        File cacheDir = context.getCacheDir();
        try {
            File outputFile = File.createTempFile("camera", ".jpg", cacheDir);
            Log.d(TAG, "--------> return outputFile.URI");
            return FileProvider.getUriForFile(context, "com.dating.mylove.provider", outputFile);
        } catch (IOException e) {
            Log.e(TAG, "--------> return NULL");
            e.printStackTrace();
            return null;
        }
    }


    private static Uri createExternalPhotoUri(Context context) {
        // The file name is fixed, so every call points at the same external file and a new capture
        // replaces the last.
        File outputFile = new File(context.getExternalCacheDir(), "camera.jpg");
        return FileProvider.getUriForFile(context,  "com.dating.mylove.provider", outputFile);
    }

    /**
     * 1000 puts any unlisted or null package after every listed one, whose highest rank is 22.
     */
    private static int getAppOrder(String app) {
        if (SHARE_APP_ORDER.containsKey(app) && SHARE_APP_ORDER.get(app) != null)
            return SHARE_APP_ORDER.get(app);
        else
            return 1000;
    }

    /**
     * The chooser's main intent is the gallery ACTION_PICK, and per-package document and camera
     * intents are offered beside it. Null is returned when neither document nor camera activities
     * resolve, even if a gallery app exists.
     */
    @SuppressLint("RestrictedApi")
    public static Intent createPickImageIntent(Context context, Uri outputFileUri) {

        Log.d(TAG, "-----------> getPickImageIntent()");
        final List<Intent> intentList = new ArrayList<>();

        Intent pickIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent getDocumentIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        getDocumentIntent.addCategory(Intent.CATEGORY_OPENABLE);
        getDocumentIntent.setType("image/*");
        addIntentsToList2(context, intentList, getDocumentIntent);

        final Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePhotoIntent.putExtra("return-data", true);
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resInfoList = packageManager.queryIntentActivities( takePhotoIntent, PackageManager.MATCH_DEFAULT_ONLY );
        // Each camera app is granted read and write access to outputFileUri before launch, so it
        // can write the photo into this app's FileProvider file.
        for (ResolveInfo resInfo : resInfoList) {
            String packageName = resInfo.activityInfo.packageName;
            Log.d(TAG, "--------> packageName = " + packageName);
            context.grantUriPermission(packageName, outputFileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        addIntentsToList2(context, intentList, takePhotoIntent);

        Intent chooseIntent = null;
        Log.d(TAG, "----------->  Intent.createChooser: intentList.size = " + intentList.size() + " | getDocumentIntent = " + getDocumentIntent);
        if ( intentList.size() > 0) {
            chooseIntent =  Intent.createChooser(pickIntent, context.getString(R.string.select_app));
            chooseIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[]{}));
        }

        return chooseIntent;
    }

    public static Uri getTempPhotoUri(Context context) {
        Log.d(TAG, "--------> getUriToTempPhoto()");
        // The internal cache is tried first; the external cache is used only when the internal
        // temp file could not be created.
        Uri uriToPhotoPicture = createCachePhotoUri(context);

        Log.d(TAG, "----------> uriToPhotoPicture #1 = " + uriToPhotoPicture);

        if (uriToPhotoPicture == null) {
            uriToPhotoPicture = createExternalPhotoUri(context);
            Log.d(TAG, "----------> uriToPhotoPicture #2 = " + uriToPhotoPicture);
        }

        return uriToPhotoPicture;
    }

    /**
     * Adds one copy of the intent per resolving activity, pinned to its package but not its class,
     * so a package with two matching activities adds two equal copies. It returns the same list it
     * was given.
     */
    private static List<Intent> addIntentsToList2(Context context, List<Intent> list, Intent intent) {

        Log.d(TAG, "-------> addIntentsToList() intent = " + intent.getPackage());
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);

        Log.d(TAG, "-------> resInfo.size = " + resInfo.size());
        for (ResolveInfo resolveInfo : resInfo) {
            String packageName = resolveInfo.activityInfo.packageName;

            Intent newIntent = new Intent(intent);
            newIntent.setPackage(packageName);
            list.add(newIntent);
        }
        return list;
    }

    /**
     * Receives the broadcast from the share chooser's IntentSender; EXTRA_CHOSEN_COMPONENT names
     * the app the user picked, and its package goes to notifyShareTargetChosen.
     */
    public static class ShareLinkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ComponentName clickedComponent = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
            Log.d(TAG, "----------> ShareLinkReceiver.onReceive() | clickedComponent.getShortClassName = " +
                    clickedComponent.getShortClassName() + " | clickedComponent.getClassName = " +
                    clickedComponent.getClassName() +  " | packageName = " + clickedComponent.getPackageName());
            notifyShareTargetChosen(clickedComponent.getPackageName());
        }
    }

    /**
     * Marks the share as successful on a stored CompetitionFragment and, when the package name is
     * not empty, passes it as the JS argument; any other fragment is left alone.
     */
    private static void notifyShareTargetChosen(String packageName) {
        if (fragment instanceof CompetitionFragment) {
            ((CompetitionFragment) fragment).setShareSuccess(true);
            if (packageName != null && !TextUtils.isEmpty(packageName)) {
                ((CompetitionFragment) fragment).setJsArgument(packageName);
            }
        }
    }

    private static void notifyShareFinished() {
        if (fragment instanceof CompetitionFragment) {
            ((CompetitionFragment) fragment).setShareOpen(true);
        }
    }
}
