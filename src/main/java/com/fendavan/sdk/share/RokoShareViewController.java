/*
 * Shows a full-screen share sheet as a dialog fragment and forwards the user's channel choice to a
 * RokoShare manager. Static factories build the controller around a manager; two of them set a
 * content id or referral code and start loading the scheme from the portal. onCreate restores the
 * manager if it is missing and calls shareBegin. onCreateView inflates the layout hidden, then
 * applies the scheme at once, or on the UI thread once an async load finishes. setShareScheme
 * styles the views, fills the channel grid and only then reveals the layout. Close and cancel
 * controls dismiss the dialog, and onDismiss calls shareClose. The context, image fetcher and
 * saved-manager map are static, so every instance shares them.
 */
package com.fendavan.sdk.share;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendavan.sdk.R;
import com.fendavan.sdk.account.RokoAccount;
import com.fendavan.sdk.base.Navigation;
import com.fendavan.sdk.base.Preview;
import com.fendavan.sdk.base.RokoShareChannel;
import com.fendavan.sdk.http.ImageDownloadManager;
import com.fendavan.sdk.tools.RokoColorUtils;
import com.fendavan.sdk.tools.RokoTools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Class RokoShareViewController.
 *
 * Used to control the Share View that is delivered by the RokoShareSDK.
 */
public class RokoShareViewController extends DialogFragment {
    /**
     * RokoShare is not written into the Bundle, so the manager is kept here across recreation. The
     * map is shared by all instances under one key, so the most recent save wins.
     */
    private static final Map<String, Object> savedObject = new HashMap<String, Object>();

    protected LinearLayout mDoneLayout;
    protected Button mCancel;
    protected ImageButton mCancelImg;

    protected LinearLayout mBackground;
    protected ImageView mMessageViewthumbnail;
    protected TextView mMessageViewText;

    protected TextView mPrompt;
    protected GridView mChannelGridView;
    protected TextView mCloseTxt;
    protected ImageButton mClose;

    /** The adapter. */
    private RokoShareChannelAdapter adapter;

    /** The share manager. */
    public RokoShare shareManager;

    /** The should load scheme from portal. */
    protected boolean shouldLoadSchemeFromPortal = false;
    /** The display message. */
    public String displayMessage;
    /** The background image. */
    public Bitmap backgroundImage;
    protected View view;
    /**
     * Static and overwritten by every constructor. createDialog and setShareScheme use whichever
     * context was set last, even for an instance built earlier.
     */
    private static Context context;
    /**
     * Set by show and read in onDismiss. It is the only value written to the Bundle in
     * onSaveInstanceState and read back in onCreate.
     */
    private boolean finishActivityOnDismiss;

    /**
     * Every constructor replaces this with a new downloader. It loads the thumbnail, the close and
     * done images, and is handed to the channel adapter.
     */
    private static ImageDownloadManager fetcher;

    /**
     * Used by the framework when it recreates the fragment. In that case shareManager stays null
     * until onCreate takes it from savedObject, and context and fetcher keep their static values.
     */
    public RokoShareViewController() {}

    /**
     * Instantiates a new roko share view controller.
     *
     * @param shareManager the share manager
     */
    private RokoShareViewController(RokoShare shareManager) {
        this();
        this.shareManager = shareManager;
        context = shareManager.context;
        fetcher = new ImageDownloadManager(3);
    }

    /**
     * Creates a fresh RokoShare for the context with a null second argument. The factories then
     * configure it or replace it.
     */
    private RokoShareViewController(Context context) {
        this();
        RokoShareViewController.context = context;
        shareManager = new RokoShare(context, null);
        fetcher = new ImageDownloadManager(3);
    }

    private RokoShareViewController(Context context, boolean isReferral) {
        this(context);
        shareManager.referral = isReferral;
    }

    /**
     * contentId is assigned before loadSchemeFromPortal is started. The scheme may still be null
     * when the view is created, and onCreateView handles that case.
     */
    public static RokoShareViewController buildControllerWithContentId(String contentId, Context context) {
        RokoShareViewController shareViewController = new RokoShareViewController(context);
        shareViewController.shareManager.contentId = contentId;
        shareViewController.shouldLoadSchemeFromPortal = true;
        shareViewController.shareManager.loadSchemeFromPortal();
        return shareViewController;
    }

    /**
     * Builds a controller for the logged-in user's referral code, or returns null when no user is logged in.
     */
    public static RokoShareViewController buildReferralShareController(Context context) {
        RokoShareViewController shareViewController = null;
        if (RokoAccount.getLoginUser(context) != null) {
            shareViewController = new RokoShareViewController(context, true);
            shareViewController.shareManager.contentId = RokoAccount.getLoginUser(context).referralCode;
            shareViewController.shouldLoadSchemeFromPortal = true;
            shareViewController.shareManager.loadSchemeFromPortal();
        }
        return shareViewController;
    }

    /**
     * Builds a controller for the given share manager.
     *
     */
    public static RokoShareViewController showWithRokoShare(RokoShare shareManager) {
        RokoShareViewController shareViewController = new RokoShareViewController(shareManager.context);
        shareViewController.shareManager = shareManager;
        return shareViewController;
    }

    /**
     * UIControls: delegate.
     *
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save the shareManager to our static Map
        savedObject.put("shareManager", shareManager);
        outState.putBoolean("finishActivityOnDismiss", finishActivityOnDismiss);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation savedInstanceState is null and the flag keeps whatever show assigned.
        if(savedInstanceState != null){
            // Retrieve only the finishActivityOnDismiss from the saved state.
            if(savedInstanceState.containsKey("finishActivityOnDismiss")) {
                this.finishActivityOnDismiss = savedInstanceState.getBoolean("finishActivityOnDismiss");
            }
        }
        // setStyle has to run before the dialog is created, which is why it sits in onCreate
        // rather than in onCreateView.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar);

        // Restore the shareManager from the static Map if it was lost.
        if (shareManager == null && savedObject.containsKey("shareManager")) {
            // Taken from the map only when the field is null, so a manager set by a factory is
            // kept.
            shareManager = (RokoShare) savedObject.get("shareManager");
        }
        if (shareManager != null) {
            // Runs on every onCreate, including recreations, as long as a manager is available.
            shareManager.shareBegin();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Inflates a new hidden layout and rebinds every view field, so the scheme has to be
        // applied again to the new views.
        createDialog();
        if (shareManager.shareScheme == null) {
            shareManager.loadSchemeFromPortal(new RokoShare.Callback() {
                @Override
                public void success(RokoShareScheme scheme) {
                    // Skipped when the fragment is no longer attached by the time loading
                    // finishes. The UI update is posted to the UI thread because setShareScheme
                    // touches views.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Reads shareManager.shareScheme rather than the callback's scheme
                                // argument.
                                RokoShareViewController.this.setShareScheme(shareManager.shareScheme);
                            }
                        });
                    }
                }
            });
        } else {
            setShareScheme(shareManager.shareScheme);
        }
        // Swaps the new layout into the existing dialog. When the scheme is still loading, it
        // stays hidden until the callback makes it visible.
        getDialog().setContentView(view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The returned view is GONE until setShareScheme succeeds. With a null scheme, or while
        // loading, the dialog shows nothing.
        createDialog();
        if (shareManager.shareScheme == null) {
            shareManager.loadSchemeFromPortal(new RokoShare.Callback() {
                @Override
                public void success(RokoShareScheme scheme) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setShareScheme(shareManager.shareScheme);
                            }
                        });
                    }
                }
            });
        } else {
            setShareScheme(shareManager.shareScheme);
        }
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // shareClose runs on every dismiss, whichever control triggered it.
        shareManager.shareClose();
        // The activity is finished only when show was asked to do so and the fragment is still
        // attached.
        if (finishActivityOnDismiss && getActivity()!=null) {
            getActivity().finish();
        }
    }

    private void createDialog() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent and hidden, so a half-styled sheet never appears before the
        // scheme is applied.
        view = inflater.inflate(R.layout.share_layout, null);
        view.setVisibility(View.GONE);

        mClose = (ImageButton) view.findViewById(R.id.share_close);
        mCloseTxt = (TextView) view.findViewById(R.id.share_close_text);

        mDoneLayout = (LinearLayout) view.findViewById(R.id.share_cancel_layout);
        mCancel = (Button) view.findViewById(R.id.share_cancel);
        mCancelImg = (ImageButton) view.findViewById(R.id.share_cancel_img);

        mBackground = (LinearLayout) view.findViewById(R.id.share_bg);
        mMessageViewthumbnail = (ImageView) view.findViewById(R.id.message_view_thumbnail);
        mMessageViewText = (TextView) view.findViewById(R.id.message_view_text);
        mPrompt = (TextView) view.findViewById(R.id.prompt_view_text);
        mChannelGridView = (GridView) view.findViewById(R.id.share_channel);

        // Every close and cancel control uses the same dismiss listener.
        mClose.setOnClickListener(onClick);
        mCancel.setOnClickListener(onClick);
        mCancelImg.setOnClickListener(onClick);
        mCloseTxt.setOnClickListener(onClick);
    }

	protected void setShareScheme(RokoShareScheme shareScheme) {
        // A null scheme leaves the view hidden. Each scheme section (background, preview,
        // navigation, channels) is applied only when present.
        if (shareScheme != null) {
            // background
            if (shareScheme.backgroundColor != null) {
                mBackground.setBackgroundColor(RokoColorUtils.getColor(shareScheme.backgroundColor) );
            }

            Preview preview = shareScheme.preview;
            if (preview != null) {
                // Prompt
                mPrompt.setText(preview.promptText);
                // Font size and color are applied only when a font is given; otherwise the layout
                // defaults remain.
                if (preview.promptTextFont != null) {
                    mPrompt.setTextSize(TypedValue.COMPLEX_UNIT_SP, preview.promptTextFont.size);
                    mPrompt.setTextColor(RokoColorUtils.getColor(preview.promptTextFont.color));
                }
                // static text
                mMessageViewText.setText(preview.staticText);
                if (preview.staticTextFont != null) {
                    mMessageViewText.setTextSize(TypedValue.COMPLEX_UNIT_SP,preview.staticTextFont.size);
                    mMessageViewText.setTextColor(RokoColorUtils.getColor(preview.staticTextFont.color));
                }
                // thumbnail
                if (preview.useStaticMode == true && preview.staticImageFileGroup != null
                        && preview.staticImageFileGroup.files != null && preview.staticImageFileGroup.files.size()>0) {
                    mMessageViewthumbnail.setVisibility(View.VISIBLE);
                    fetcher.loadImage(preview.staticImageFileGroup.getFirstUrl(), mMessageViewthumbnail);
                } else {
                    if (shareManager.preview!=null) {
                        mMessageViewthumbnail.setVisibility(View.VISIBLE);
                        // The local preview is scaled through createImageThumb with the arguments
                        // 240 and 400, the same values used for previewUri.
                        mMessageViewthumbnail.setImageBitmap(RokoTools.createImageThumb(shareManager.preview, 240, 400, context));
                    }
                    else if(preview.previewUri!=null){
                        mMessageViewthumbnail.setVisibility(View.VISIBLE);
                        mMessageViewthumbnail.setImageBitmap(RokoTools.createImageThumb(preview.previewUri, 240, 400, context));
                    }
                }
            }

            // navigation
            Navigation navigation = shareScheme.navigation;
            if (navigation != null) {
                if (navigation.closeButtonEnabled) {
                    // Text mode hides the icon and styles the text. Icon mode prefers a drawable
                    // supplied in the navigation over downloading the first URL of the image
                    // group.
                    if (navigation.useTextForCloseButton) {
                        mClose.setVisibility(View.GONE);
                        mCloseTxt.setVisibility(View.VISIBLE);
                        mCloseTxt.setText(navigation.closeButtonText);
                        mCloseTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, navigation.closeButtonTextFont.size);
                        mCloseTxt.setTextColor(RokoColorUtils.getColor(navigation.closeButtonTextFont.color) );
                    } else {
                        mClose.setVisibility(View.VISIBLE);
                        mCloseTxt.setVisibility(View.GONE);
                        if(navigation.closeButtonDrawable != null) {
                            mClose.setImageDrawable(navigation.closeButtonDrawable);
                        } else {
                            fetcher.loadImage(navigation.closeButtonImageFileGroup.getFirstUrl(),mClose);
                        }
                    }
                } else {
                    mClose.setVisibility(View.GONE);
                    mCloseTxt.setVisibility(View.GONE);
                }

                // The whole done layout is hidden when the done button is disabled. Otherwise
                // either the text button or the image button is shown, never both.
                if (navigation.doneButtonEnabled) {
                    mDoneLayout.setVisibility(View.VISIBLE);
                    if (navigation.useTextForDoneButton) {
                        mCancelImg.setVisibility(View.GONE);
                        mCancel.setVisibility(View.VISIBLE);
                        mCancel.setText(navigation.doneButtonText);
                        mCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, navigation.doneButtonTextFont.size);
                        mCancel.setTextColor(RokoColorUtils.getColor(navigation.doneButtonTextFont.color));

                    } else {
                        mCancel.setVisibility(View.GONE);
                        mCancelImg.setVisibility(View.VISIBLE);
                        fetcher.loadImage(navigation.doneButtonImageFileGroup.getFirstUrl(), mCancelImg);
                    }
                } else {
                    mDoneLayout.setVisibility(View.GONE);
                }
            }

            // A new adapter is built on every call. With no enabled channels, the grid is left
            // untouched.
            List<RokoShareChannel> channels = shareScheme.getEnabledChannels();
            if (channels != null && channels.size() > 0) {
                adapter = new RokoShareChannelAdapter(context, fetcher);
                adapter.addAll(channels);
                mChannelGridView.setAdapter(adapter);
                mChannelGridView.setOnItemClickListener(new RokoShareChannelItemClickListener(this));
                // Setting the column count to the channel count puts every channel in one row; for
                // example, 4 channels give 4 columns.
                mChannelGridView.setNumColumns(adapter.getCount());
            }
            // The view is revealed only after all sections are applied, so any scheme that is not
            // null shows the sheet.
            view.setVisibility(View.VISIBLE);
        }
    }

    // Shows the dialog and optionally finishes the host activity when it is dismissed.
    public void show(FragmentManager manager, String tag, boolean finishActivityOnDismiss) {
        super.show(manager, tag);
        this.finishActivityOnDismiss = finishActivityOnDismiss;
    }
}
