/*
 * Shows a gallery of photos in a swipeable pager and keeps the action bar in step with the current
 * photo. Shortly after creation it fetches the detail JSON, parses it into `photosBean`, stores
 * the raw response, and builds one zoomable page per image. Each page change runs `setData`, which
 * updates the title, caption and counter and sets `picUrl` and `content_url`; download and share
 * read those two fields. The action bar handles back, download, favorite toggle, share and
 * comments. `onResume` re-reads the favorite state from the database, and tapping an image shows
 * or hides the action bar and caption with animations.
 */
package com.zenbefen.android.main.detail;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.bean.DBDetailBean;
import com.zenbefen.android.main.bean.PhotosBean;
import com.zenbefen.android.main.comment.CommentListActivity;
import com.zenbefen.android.main.common.ImageData;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.component.ProgressView;
import com.zenbefen.android.main.favor.FavoriteUtil;
import com.zenbefen.android.main.pub_module.PhotoViewPager;
import com.zenbefen.android.main.sharenew.ShareUtils;
import com.zenbefen.android.main.util.AsyncImageLoader;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ConvertUtils;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;
import com.zenbefen.android.widget.fimg.interfaces.OnImageViewHideListener;
import com.zenbefen.android.widget.fimg.interfaces.OnImageViewShowListener;
import com.zenbefen.android.widget.fimg.zoom.PhotoView;
import com.lib.actionbar.HogeActionBar;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

public class PhotosDetailActivity extends BaseSimpleActivity {
    /**
     * Item id from the launching intent. It is also sent as the comment list `cid` and used with
     * module "tuji" as the favorite key.
     */
    private String id;
    /**
     * URL of the image on the current page. It stays empty until the first `setData`, so
     * `download` does nothing before data has loaded.
     */
    private String picUrl = "";
    /**
     * Holds the detail API URL while loading. `setData` then replaces it with the bean's content
     * URL, which sharing uses.
     */
    private String content_url = "";
    private PhotosBean photosBean;
    private ImageView mNoDataBg;
    private LinearLayout mContentLayout;
    private Animation anim_top_in, anim_bottom_in, anim_top_out, anim_bottom_out;
    private TextView mTitle, mBrief, mIndex;
    private PhotoViewPager mPager;
    /**
     * Mirrors the stored favorite state. `onResume` and the favor callbacks set it, and `faver`
     * passes it on to choose between adding and removing.
     */
    private boolean isFavor = false;
    private ImageView mFavorBtn;
    /**
     * Menu ids given to `addMenu` and matched in `onMenuClick`; they must stay distinct.
     */
    private final int MENU_DOWNLOAD = 1;
    private final int MENU_FAVER = 2;
    private final int MENU_SHARE = 3;
    private final int MENU_COMMENTS = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_detail, false);
        id = getIntent().getStringExtra("id");
        layout.setBackgroundColor(Color.BLACK);
        actionBar.setBackgroundResource(R.drawable.photo_bg_header_2x);
        actionBar.setActionView(getActionView(R.drawable.back_selector));
        actionBar.setDividerColor(Color.TRANSPARENT);
        // The favorite button exists only when the configuration allows favorites; otherwise
        // `mFavorBtn` stays null, which is why every use of it is null-checked.
        if (ConfigureUtils.isCanFaver()) {
            mFavorBtn = (ImageView) actionBar.addMenu(MENU_FAVER, getActionView(R.drawable.dd_nav_favor_nor_2x));
        }
        actionBar.addMenu(MENU_DOWNLOAD, getActionView(R.drawable.photo_download_selector));
        actionBar.addMenu(MENU_SHARE, getActionView(R.drawable.photo_share_selector));
        actionBar.addMenu(MENU_COMMENTS, getActionView(R.drawable.photo_comment_selector));
        getViews();
        setListeners();
        // `loadData` runs 200 ms after `onCreate` instead of directly inside it.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                loadData();
            }
        }, 200);
    }

    @Override
    public void onMenuClick(int mid, View v) {
        switch (mid) {
            // ACTIONBAR_ICON is the id the base action bar uses for the back view set above.
            case HogeActionBar.ACTIONBAR_ICON: { // 返回
                finish();
                break;
            }
            case MENU_DOWNLOAD: {
                download();
                break;
            }
            case MENU_FAVER: {
                // Favorite, share and comments need `photosBean`, so before loading finishes these
                // menu items do nothing.
                if (photosBean != null) {
                    faver();
                }
                break;
            }
            case MENU_SHARE: {
                if (photosBean != null) {
                    String content = photosBean.getTitle() + ConfigureUtils.getShareClientName();
                    ShareUtils.share(this, photosBean.getTitle(), content, content_url, picUrl, "");
                }
                break;
            }
            case MENU_COMMENTS: {
                if (photosBean != null) {
                    // "0" means comments are closed. Any other value, null included, opens the
                    // comment list, because `TextUtils.equals` returns false for null.
                    if (TextUtils.equals("0", photosBean.getIscomment())) {
                        CustomToast.showToast(mContext, "评论已关闭");
                    } else {
                        Intent it = new Intent(this, CommentListActivity.class);
                        it.putExtra("cid", id);
                        startActivity(it);
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    private void faver() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", id);
        map.put("module_id", "tuji");
        // Without an image list or a title, adding a favorite fails with a toast and nothing is
        // stored.
        if (photosBean.getImgs() == null || TextUtils.isEmpty(photosBean.getTitle())) {
            CustomToast.showToast(mActivity, R.string.add_favor_fail);
            return;
        }
        map.put("title", photosBean.getTitle());

        // The first three image URLs go into pic1 to pic3. Entries with an empty URL are skipped
        // but still advance `i`, so if image 0 has no URL, image 1 becomes pic2 and pic1 is
        // absent. `count` is the full image count.
        if (photosBean.getImgs() != null && photosBean.getImgs().size() > 0 && !TextUtils.isEmpty(photosBean.getTitle())) {
            map.put("count", photosBean.getImgs().size() + "");
            for (int i = 0, l = photosBean.getImgs().size(); i < l; i++) {
                ImageData imageData = photosBean.getImgs().get(i);
                if (imageData != null && !TextUtils.isEmpty(imageData.url)) {
                    if (i == 0)
                        map.put("pic1", imageData.url);
                    else if (i == 1)
                        map.put("pic2", imageData.url);
                    else if (i == 2) {
                        map.put("pic3", imageData.url);
                        break;
                    }
                }
            }
        }

        // The current `isFavor` decides the action; the callbacks update the icon and the flag to
        // match.
        FavoriteUtil.handlerFavor(isFavor, fdb, map, new FavoriteUtil.HandleFavor() {

            @Override
            public void removeFavorite() {
                if (mFavorBtn != null) {
                    mFavorBtn.setImageResource(R.drawable.dd_nav_favor_nor_2x);
                }
                isFavor = false;
                CustomToast.showToast(mActivity, R.string.remove_favor_success);
            }

            @Override
            public void addFavorite() {
                if (mFavorBtn != null) {
                    mFavorBtn.setImageResource(R.drawable.dd_nav_favor_selected_2x);
                }
                isFavor = true;
                CustomToast.showToast(mActivity, R.string.add_favor_success);
            }
        });
    }

    private void download() {
        try {
            if (!TextUtils.isEmpty(picUrl)) {
                String path = Variable.FILE_PATH;
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // The saved name is md5(picUrl) + ".png", appended to `FILE_PATH` with no
                // separator added.
                File filePic = new File(path + Util.md5(picUrl) + ".png");
                // An existing file is only reported, never downloaded again.
                if (filePic.exists()) {
                    CustomToast.showToast(mActivity, "图片已保存到" + filePic.getAbsolutePath());
                } else {
                    CustomToast.showToast(mActivity, "正在下载...");
                    fh.download(picUrl, path + Util.md5(picUrl) + ".png", new AjaxCallBack<File>() {

                        @Override
                        public void onSuccess(File file) {
                            CustomToast.showToast(mActivity, "图片已保存到" + file.getAbsolutePath());
                        }

                        @Override
                        public void onFailure(Throwable t, String strMsg) {
                            CustomToast.showToast(mActivity, R.string.download_fail);
                        }

                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // `loader` is a base-class field, separate from the per-page loaders created in
        // `instantiateItem`.
        loader.stop();
        super.onDestroy();
    }

    /**
     * 初始化view
     */
    private void getViews() {
        mPager = (PhotoViewPager) findViewById(R.id.photo_pager);
        mContentLayout = (LinearLayout) findViewById(R.id.text_layout);
        mTitle = (TextView) findViewById(R.id.photo_pager_title);
        mIndex = (TextView) findViewById(R.id.photo_pager_index);
        mBrief = (TextView) findViewById(R.id.photo_pager_description);
        mNoDataBg = (ImageView) findViewById(R.id.photo_detail_no_data_bg);

        anim_top_in = AnimationUtils.loadAnimation(this, R.anim.anim_top_in);
        anim_top_out = AnimationUtils.loadAnimation(this, R.anim.anim_top_out);
        anim_bottom_in = AnimationUtils.loadAnimation(this, R.anim.anim_bottom_in);
        anim_bottom_out = AnimationUtils.loadAnimation(this, R.anim.anim_bottom_out);
    }

    /**
     * 设置事件监听
     */
    private void setListeners() {
        // Each page change runs `setData`, so the text, counter, `picUrl` and `postion` follow the
        // visible page.
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int postion) {
                setData(postion);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * 获取数据
     */
    private void loadData() {
        // The detail URL is the configured API URL with "&id=" appended. `fh` is created on first
        // use.
        content_url = ConfigureUtils.getApi("publish", "detail_url", "") + "&id=" + id;
        if (fh == null)
            fh = Util.getFinalHttp();
        fh.get(content_url, new AjaxCallBack<String>() {

            @Override
            public void onSuccess(String t, String url) {
                if (ValidateHelper.isValidData(PhotosDetailActivity.this, t)) {
                    try {
                        // The raw response is stored in the database even when parsing returns
                        // null or no images.
                        photosBean = JsonUtil.getPhotosBean(t);
                        // The pager is built only when there is at least one image; otherwise the
                        // no-data background stays visible.
                        if (photosBean != null && photosBean.getImgs().size() > 0) {
                            setDataToView();
                        }

                        // The raw JSON is saved keyed by the request URL.
                        Util.save(fdb, DBDetailBean.class, t, url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg, String url) {
                ValidateHelper.showFailureError(mActivity, strMsg);
            }
        });
    }

    /**
     * 初始化数据
     */
    private void setDataToView() {
        mNoDataBg.setVisibility(View.GONE);
        PhotoPagerAdapter adapter = new PhotoPagerAdapter();
        mPager.setAdapter(adapter);
        // `setCurrentItem(0)` on a pager already at page 0 reports no page change, so the first
        // page's text is filled in here directly.
        setData(0);
        mPager.setCurrentItem(0);

    }

    private void setData(int position) {
        // Recorded for `left2Right`, which checks whether the first page is showing.
        postion = position;
        ImageData imageData = photosBean.getImgs().get(position);
        picUrl = imageData.url;
        mTitle.setText(ConvertUtils.outFirstNotEmpty(photosBean.getTitle()));
        mBrief.setText(ConvertUtils.outFirstNotEmpty(imageData.content));
        // From the first call on, `content_url` holds the bean's content URL instead of the API
        // URL.
        content_url = photosBean.getContent_url();
        // Counter is one-based; for example, position 2 of 5 images shows "3/5".
        mIndex.setText((position + 1) + "/" + photosBean.getImgs().size());
    }

    private class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The count is read from `photosBean` on every call, so it always matches the parsed
            // list.
            return photosBean.getImgs().size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Every page inflates its own layout; `destroyItem` removes it again.
            View view = getLayoutInflater().inflate(R.layout.photo_pager, null);
            try {
                final PhotoView img = (PhotoView) view.findViewById(R.id.photo_pager_img);
                final ProgressView loading = (ProgressView) view.findViewById(R.id.progressBar);

                ImageData mImageData = photosBean.getImgs().get(position);
                String url = mImageData.url;

                // The URL is rewritten for the screen width, and the cache file is named by the
                // md5 of the rewritten URL in the external cache dir.
                url = Util.getImageUrlByWidthHeight(url, Variable.WIDTH);
                File f = new File(Util.getExternalCacheDir(mActivity) + "/" + Util.md5(url));
                // A non-empty cached file is shown straight away with the spinner hidden;
                // otherwise the image loads over the network with progress.
                if (f.exists() && f.length() > 0)

                {
                    loading.setVisibility(View.GONE);
                    img.setImageURI(Uri.fromFile(f));
                } else {
                    loading.setProgress(0);
                    AsyncImageLoader loader = new AsyncImageLoader(mContext);
                    loader.setmPercentCallBack(new AsyncImageLoader.loadPercentCallBack() {

                        @Override
                        public void setPercent(final int percent) {
                            // Progress is posted through the activity's `handler`, so the views
                            // are changed on that handler's looper.
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    loading.setVisibility(View.VISIBLE);
                                    loading.setProgress(percent);
                                    // At 100 percent the progress view hides again.
                                    if (percent == 100) {
                                        loading.setVisibility(View.GONE);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailure() {
                        }
                    });

                    loader.loadImageView(url, img);
                }
                // Show and hide toggle the action bar and caption together with slide animations,
                // switching between full-screen and the normal view.
                img.setOnImageViewShowListener(new OnImageViewShowListener() {

                    @Override
                    public void show() {
                        mContentLayout.setVisibility(View.VISIBLE);
                        actionBar.setVisibility(View.VISIBLE);
                        mContentLayout.setVisibility(View.VISIBLE);
                        actionBar.startAnimation(anim_top_in);
                        mContentLayout.startAnimation(anim_bottom_in);
                    }
                });

                img.setOnImageViewHideListener(new OnImageViewHideListener() {

                    @Override
                    public void hide() {
                        mContentLayout.setVisibility(View.GONE);
                        actionBar.setVisibility(View.GONE);
                        mContentLayout.setVisibility(View.GONE);
                        actionBar.startAnimation(anim_top_out);
                        mContentLayout.startAnimation(anim_bottom_out);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            ((ViewPager) container).addView(view, 0);
            return view;
        }

        @Override
        public int getItemPosition(Object object) {
            // `POSITION_NONE` makes the pager drop and rebuild every page whenever the adapter
            // reports a data change.
            return POSITION_NONE;
        }

        @Override
        public Parcelable saveState() {
            // No adapter state is saved.
            return null;
        }

    }

    /**
     * Index of the current page, written by `setData`.
     */
    private int postion = 0;

    @Override
    protected void left2Right() {
        // The call reaches the base class only while the first page is shown; on any other page it
        // does nothing.
        if (postion == 0)
            super.left2Right();
    }

    private Handler handler = new Handler();

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume refreshes the favorite icon and `isFavor` from `fdb` for this id and
        // "tuji", but only when the button exists.
        FavoriteUtil.isFavor(new FavoriteUtil.IsFavor() {
            @Override
            public void isFavorite() {
                if (mFavorBtn != null) {
                    if (FavoriteUtil.isFavor(fdb, id, "tuji")) {
                        mFavorBtn.setImageResource(R.drawable.dd_nav_favor_selected_2x);
                        isFavor = true;
                    } else {
                        mFavorBtn.setImageResource(R.drawable.dd_nav_favor_nor_2x);
                        isFavor = false;
                    }
                }
            }
        });
    }
}
