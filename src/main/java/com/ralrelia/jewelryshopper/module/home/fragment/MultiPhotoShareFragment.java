/*
 * Builds a share screen where the user picks downloaded product images, and optionally videos, and
 * sends them with editable text to a timeline share activity in the WX app. enter() packs a
 * ShareObject into the fragment arguments, and onCreate reads it back and registers the WX API.
 * initViews fills the text box from the object's desc and webUrl, then starts
 * MultiPhotoShareHandler, whose onMediaDownload callback fills the grid with one selectable
 * presenter per video and per image. Selections come back through onSelect: image paths are kept
 * in mUrls, and a selected video starts a download. The submit button checks mUrls and the text,
 * turns each path into a Uri, reports the share and launches the share activity.
 */
package com.ralrelia.jewelryshopper.module.home.fragment;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.ShopConfiguration;
import com.ralrelia.jewelryshopper.activity.CommonFragmentActivity;
import com.ralrelia.jewelryshopper.adapter.BaseListAdapter;
import com.ralrelia.jewelryshopper.base.BaseFragment;
import com.ralrelia.jewelryshopper.listener.NoDoubleClickListener;
import com.ralrelia.jewelryshopper.listener.OnMediaDownloadListener;
import com.ralrelia.jewelryshopper.listener.OnSelectListener;
import com.ralrelia.jewelryshopper.model.MediaObject;
import com.ralrelia.jewelryshopper.model.Product;
import com.ralrelia.jewelryshopper.model.ShareObject;
import com.ralrelia.jewelryshopper.model.User;
import com.ralrelia.jewelryshopper.module.home.presenter.MultiPhotoSharePresenter;
import com.ralrelia.jewelryshopper.pickerview.model.Result;
import com.ralrelia.jewelryshopper.presenter.CardPresenter;
import com.ralrelia.jewelryshopper.provider.DownloadProvider;
import com.ralrelia.jewelryshopper.rx.RxApiClient;
import com.ralrelia.jewelryshopper.rx.SchedulersTransFormer;
import com.ralrelia.jewelryshopper.rx.WrapperObserver;
import com.ralrelia.jewelryshopper.util.ImageUtil;
import com.ralrelia.jewelryshopper.util.MultiPhotoShareHandler;
import com.ralrelia.jewelryshopper.widget.PromptManager;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiPhotoShareFragment extends BaseFragment implements OnMediaDownloadListener, OnSelectListener {

    private static final String TAG = "MultiPhotoShareFragment";

    /**
     * Read from the arguments in onCreate and may stay null without them, in which case
     * buildContent and downloadImage do nothing.
     */
    protected ShareObject mShareObject;
    protected BaseListAdapter mAdapter;
    protected EditText mContentText;
    protected GridView mImageGrid;
    /**
     * compositeImageUrl values of the selected image cards, in selection order. shareToTimeLine
     * treats each one as a local file path, and deselecting removes the first equal entry.
     */
    protected List<String> mUrls = new ArrayList<>();
    /**
     * Created in onCreate by initWXAPI and used only by the private shareToTimeLine to check the
     * installed app.
     */
    private IWXAPI wxApi;
    protected TextView mCountText;

    /**
     * One provider instance handles the check, delete and download steps for every video on this
     * screen.
     */
    private DownloadProvider mDownloadProvider = new DownloadProvider();

    private ProgressDialog mProgressDialog;

    /**
     * Shared by every video download from this screen. The progress dialog is created in
     * onPreDownload and nulled on success or failure, so update() skips it once the download has finished.
     */
    private DownloadProvider.OnDownloadListener mVideoDownloadListener = new DownloadProvider.OnDownloadListener() {
        @Override
        public void onPreDownload() {
            // The dialog starts indeterminate with a maximum of 100, and the first update() call
            // switches it to a determinate percentage.
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage("下载视频中");
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMax(100);
            mProgressDialog.show();
        }

        @Override
        public void onDownloadSuccess(final File file) {
            // When the fragment has no activity, the success is dropped and no toast or media scan
            // happens.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                        // The media scanner broadcast makes the downloaded file visible to other
                        // apps, such as the gallery.
                        Uri uri = Uri.fromFile(file);
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                        ApplicationDelegate.getInstance().getApplication().sendBroadcast(intent);
                        showToastInThread(getString(R.string.tips_video_download_complete));
                    }
                });

            }
        }

        @Override
        public void update(final long bytesRead, final long contentLength, boolean done) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null) {
                            mProgressDialog.setIndeterminate(false);
                            // Multiplying by the float 100.0F first keeps the fraction. For
                            // example, 512000 of 2048000 bytes gives 51200000 / 2048000 = 25,
                            // whereas whole-number division first would give 0.
                            mProgressDialog.setProgress((int) (bytesRead * 100.0F / contentLength));
                        }
                    }
                });
            }
        }

        @Override
        public void onDownloadFailed(final String url) {
            // On failure the dialog is closed and a retry prompt is offered, but only while an
            // activity exists that is not finishing.
            if (getActivity() != null) {
                if (getActivity() == null) {
                    showToastInThread(getString(R.string.tips_video_download_fail));
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                                mProgressDialog = null;
                            }
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                showVideoDownloadFailDialog(url);
                            }
                        }
                    });
                }
            }
        }
    };

    /**
     * 入口
     *
     * @param context
     * @param data
     */
    public static void enter(Context context, ShareObject data) {
        // The key must match the one onCreate reads. CommonFragmentActivity hosts this fragment by
        // its class name.
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.ralrelia.jewelryshop.Data", data);
        CommonFragmentActivity.enter(context, MultiPhotoShareFragment.class.getName(), bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initWXAPI runs before the arguments are read. It needs getActivity(), which is set once
        // the fragment is attached.
        initWXAPI();

        Bundle bundle = getArguments();
        if (bundle != null) {
            mShareObject = (ShareObject) bundle.getSerializable("com.ralrelia.jewelryshop.Data");
        }
    }

    private void initWXAPI() {
        // The share app id comes from ShopConfiguration and is used both to create the API object
        // and to register it.
        wxApi = WXAPIFactory.createWXAPI(getActivity(), ShopConfiguration.getInstance().getWXAppId4Share(), true);
        wxApi.registerApp(ShopConfiguration.getInstance().getWXAppId4Share());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_multi_photo_share;
    }


    @Override
    protected void initViews() {
        super.initViews();
        mContentText = (EditText) mRootView.findViewById(R.id.et_content);
        mCountText = (TextView) mRootView.findViewById(R.id.tv_count);
        mImageGrid = (GridView) mRootView.findViewById(R.id.gv_product);
        // NoDoubleClickListener filters repeated taps, so one press logs a single analytics event
        // and starts a single share.
        mRootView.findViewById(R.id.btn_submit).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                MobclickAgent.onEvent(MultiPhotoShareFragment.this.getActivity(), "share_Circle_of_friends");
                shareToTimeLine();
            }
        });
        mAdapter = new BaseListAdapter(getActivity());
        // The adapter must be attached before downloadImage, because onMediaDownload appends
        // presenters to mAdapter.
        mImageGrid.setAdapter(mAdapter);

        // buildContent writes into mContentText, so it has to run after the views above are found.
        buildContent();
        downloadImage();
    }

    /**
     * 下载选择的视频
     *
     * @param videoUrl
     */
    private void downloadSelectVideos(final String videoUrl) {
        // When the video is already on disk, the user is asked before it is downloaded again.
        // Otherwise the download starts at once with the shared listener.
        if (mDownloadProvider.checkVideoDownloaded(videoUrl)) {
            showReloadVideo(videoUrl);
        } else {
            mDownloadProvider.downloadFileWithProgress(videoUrl, mVideoDownloadListener);
        }
    }

    /**
     * 视频已下载，是否重新下载提醒
     *
     * @param videoUrl
     */
    private void showReloadVideo(final String videoUrl) {
        PromptManager.getInstance(getActivity())
                .setCanceledOnTouchOutside(false)
                .showDialog(null, getString(R.string.reload_tips), "取消", "确定", new PromptManager.OnClickBtnCallback() {
                    @Override
                    public void confirmClick() {
                        // Deleting the existing file before downloading makes the download start
                        // fresh. Cancelling leaves the file as it is.
                        mDownloadProvider.deleteVideoDownloaded(videoUrl);
                        mDownloadProvider.downloadFileWithProgress(videoUrl, mVideoDownloadListener);
                    }

                    @Override
                    public void cancelClick() {

                    }
                });
    }

    /**
     * 视频下载失败，提示是否重新下载
     *
     * @param videoUrl
     */
    private void showVideoDownloadFailDialog(final String videoUrl) {
        PromptManager.getInstance(getActivity())
                .setCanceledOnTouchOutside(false)
                .showDialog(null, getString(R.string.video_download_fail_tips), "取消", "确定", new PromptManager.OnClickBtnCallback() {
                    @Override
                    public void confirmClick() {
                        // A retry deletes any partial file first, then reuses the same listener,
                        // so the progress dialog is created again.
                        mDownloadProvider.deleteVideoDownloaded(videoUrl);
                        mDownloadProvider.downloadFileWithProgress(videoUrl, mVideoDownloadListener);
                    }

                    @Override
                    public void cancelClick() {

                    }
                });
    }

    @Override
    public LoaderManager getLoaderManager() {
        return super.getLoaderManager();
    }

    protected void shareToTimeLine() {
        // Images are checked before text. A description made only of whitespace counts as empty
        // after trim(). Selected videos never enter mUrls, so choosing only videos still triggers
        // the image prompt.
        final String title = mContentText.getText().toString().trim();
        if (mUrls.isEmpty()) {
            showSingleChoiceDialog("请至少选择一张图片");
        } else if (TextUtils.isEmpty(title)) {
            showSingleChoiceDialog("请填写商品的描述！");
        } else {
            ArrayList<Uri> uris = new ArrayList<>();
            for (String url : mUrls) {
                // Each stored path is wrapped in a File and turned into a Uri by
                // ImageUtil.getTimelineUriForFile.
                uris.add(ImageUtil.getTimelineUriForFile(getActivity(), new File(url)));
            }
            shareToTimeLine(title, uris);
        }
    }

    protected void showSuccessTipsAndBack() {
        // Despite the name, this only posts a share report. It shows nothing and stays on the
        // screen, and it runs only while ApplicationDelegate holds a shared temporary product.
        if (ApplicationDelegate.getInstance().getSharedTmpProduct() != null) {
            Product product = ApplicationDelegate.getInstance().getSharedTmpProduct();
            User user = ApplicationDelegate.getInstance().getUser();
            Map<String, String> map = new HashMap<>();
            map.put("memberId", String.valueOf(user.userId));
            map.put("goodsId", String.valueOf(product.goodsId));
            map.put("goodsName", product.goodsName);
            map.put("goodsCode", product.goodsCode);
            // The salePrice field is filled from the product's marketPrice, and shareFlag is
            // always sent as 0.
            map.put("salePrice", String.valueOf(product.marketPrice));
            map.put("shareFlag", String.valueOf(0));
            // The request runs on the executor schedulers. Its onError is empty, so a failed
            // report does not affect the share.
            RxApiClient.getInstance().getScoreApi().shareGoodsSuccess(RxApiClient.getInstance().getPostQueryMap(map))
                    .compose(SchedulersTransFormer.<Result>applyExecutorSchedulers())
                    .subscribe(new WrapperObserver<Result>() {
                        @Override
                        public void onError(Throwable e) {

                        }
                    });
        }
    }

    private void shareToTimeLine(final String title, final ArrayList<Uri> uris) {
        // The installed check comes first, then the API support check. Each failure shows its own
        // toast and stops before any intent is built.
        if (!wxApi.isWXAppInstalled()) {
            ApplicationDelegate.showToast(getString(R.string.toast_share_wx_nosetup));
        } else if (!wxApi.isWXAppSupportAPI()) {
            ApplicationDelegate.showToast(getString(R.string.toast_share_wx_update));
        } else {
            Intent intent = new Intent();
            // An explicit component sends the intent straight to the timeline share screen of that
            // package instead of showing a chooser.
            ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
            intent.setComponent(comp);
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("image/*");
            // The description travels in the "Kdescription" extra and the images in EXTRA_STREAM,
            // as ACTION_SEND_MULTIPLE with an image MIME type.
            intent.putExtra("Kdescription", title);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            // The share report is sent only after the WX app checks pass, just before the share
            // screen opens.
            showSuccessTipsAndBack();
            startActivity(intent);
        }
    }

    @Override
    protected String getTitleText() {
        return "商品分享";
    }

    @Override
    public boolean onBackPressed() {
        // Back is always consumed by returning true. Only confirming the prompt finishes the host
        // activity, and cancelling stays on the screen.
        PromptManager.getInstance(getActivity())
                .showDialog(null, "您确定要取消此次商品的推广吗？", "取消", "确定", new PromptManager.OnClickBtnCallback() {
                    @Override
                    public void confirmClick() {
                        getActivity().finish();
                    }

                    @Override
                    public void cancelClick() {

                    }
                });
        return true;
    }

    protected void downloadImage() {
        if (mShareObject != null) {
            // The handler is given this fragment as its listener and reports the downloaded media
            // through onMediaDownload.
            MultiPhotoShareHandler handler = new MultiPhotoShareHandler(getActivity(), mShareObject);
            handler.setOnMediaDownloadListener(this);
            handler.execute();
        }
    }

    protected void buildContent() {
        if (mShareObject != null) {
            // For example, desc "Gold ring" and webUrl "u" become "Gold ring\nu". Moving the
            // selection to the length places the cursor after the link.
            String content = String.format("%s\n%s", mShareObject.desc, mShareObject.webUrl);
            mContentText.setText(content);
            mContentText.setSelection(content.length());
        }
    }

    @Override
    public void onMediaDownload(List<MediaObject> mediaObjects) {
        // A null or empty list adds nothing, not even the video cards, so the grid stays empty.
        if (mediaObjects != null && mediaObjects.size() > 0) {
            List<CardPresenter> cardPresenters = new ArrayList<>();

            // Video cards go before the image cards. Each one is type 1, unselected, and uses
            // imgUrls[0] as its thumbnail, so at least one image URL must exist when videos are
            // present.
            String[] videoUrls = mShareObject.videoUrls;
            if (videoUrls != null && videoUrls.length > 0) {
                String placeUrl = mShareObject.imgUrls[0];
                for (String videoUrl : videoUrls) {
                    MediaObject mediaObject = new MediaObject();
                    mediaObject.type = 1;
                    mediaObject.imageUrl = placeUrl;
                    mediaObject.isSelected = false;
                    mediaObject.url = videoUrl;
                    MultiPhotoSharePresenter presenter = new MultiPhotoSharePresenter(mediaObject);
                    presenter.setOnSelectListener(this);
                    cardPresenters.add(presenter);
                }
            }

            for (MediaObject mediaObject : mediaObjects) {
                MultiPhotoSharePresenter presenter = new MultiPhotoSharePresenter(mediaObject);
                presenter.setOnSelectListener(this);
                cardPresenters.add(presenter);
            }
            // addPresenters appends the video cards and the image cards to the grid in this order.
            mAdapter.addPresenters(cardPresenters);
        }

    }

    @Override
    public void onSelect(Object object, boolean isSelected) {
        MediaObject mediaObject = (MediaObject) object;
        // For video cards, selecting starts a download and deselecting only refreshes the grid.
        // Videos never change mUrls or the count text.
        if (mediaObject.type == 1) {  //if type is video
            if(isSelected){
                downloadSelectVideos(mediaObject.url);
            }
            mAdapter.notifyDataSetChanged();
        } else {
            String url = mediaObject.compositeImageUrl;
            if (isSelected) {
                mUrls.add(url);
            } else {
                mUrls.remove(url);
            }
            // The counter shows the number of selected images and is hidden when none are left.
            if (mUrls.size() > 0) {
                mCountText.setText(String.format("已选%s张", mUrls.size()));
                mCountText.setVisibility(View.VISIBLE);
            } else {
                mCountText.setVisibility(View.GONE);
            }
            mAdapter.notifyDataSetChanged();
        }

    }
}
