/*
 * Static helpers for an Android app: a connectivity check, screen size, dp/px conversion based on
 * the display's xdpi, string truncation and splitting, image-loader setup and synchronous loading,
 * and bitmap conversions. Two builders fill a caller's container with generated views: one lays
 * image URLs out as rows of SimpleDraweeViews in a TableLayout, the other turns a separator-joined
 * tag string into TextViews in a LinearLayout. Both clear the container first and return the views
 * they created. The shared ImageLoader singleton is the only state the helpers share, so
 * initImageLoader must run before getBitmap.
 */
package com.seldevik.app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.seldevik.app.R;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class Common {

    /**
     * 判断网络是否可用
     */
    public static boolean isNetworkAvaliable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every network the ConnectivityManager reports is checked, and the method returns true at
        // the first one in the CONNECTED state; an empty array, or no connected entry, gives
        // false.
        NetworkInfo[] networkInfo = cm.getAllNetworkInfo();
        for (int i = 0; i < networkInfo.length; i++) {
            if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取SDK版本信息
     */
    public static int getSDK() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 获取当前得屏幕的宽和高
     */
    public static int[] getScreenWidthHeight(Activity activity) {
        // Index 0 holds the width and index 1 the height, both in pixels from the default
        // display's metrics.
        int[] wh = {0, 0};
        Display display = activity.getWindow().getWindowManager()
                .getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        wh[0] = dm.widthPixels;
        wh[1] = dm.heightPixels;
        return wh;
    }

    /**
     * Null and "" both return "". A negative max means "cut at 12". For example, a 16-character
     * string with max -1 becomes its first 12 characters plus "..." (15 characters). A string no
     * longer than max is returned unchanged, and max 0 on a non-empty string gives just "...".
     */
    public static String str_cut(String str, int max) {
        if ("".equals(str) || str == null) {
            return "";
        } else {
            // 负数表示使用默认长度12
            if (max < 0) {
                if (str.length() > 12) {
                    max = 12;
                } else {
                    return str;
                }
            }
            if (str.length() > max) {
                str = str.substring(0, max) + "...";
            }
            return str;
        }
    }

    /**
     * 将dp值转换为px值
     */
    public static int dp2Px(Context context, int dp) {
        // Density is taken from the physical horizontal dpi over 160, not from the logical density
        // field. For example, xdpi 320 gives 2.0, so 10 dp rounds to 20 px; px2Dp divides by the
        // same factor, so 20 px maps back to 10 dp.
        float density = context.getResources().getDisplayMetrics().xdpi / 160.0f;
        return Math.round(dp * density);
    }

    /**
     * 将px值转换为dp值
     */
    public static int px2Dp(Context context, int px) {
        float density = context.getResources().getDisplayMetrics().xdpi / 160.0f;
        return Math.round(px / density);
    }

    /**
     * ImageLoader 初始化配置
     *
     * @param context 上下文句柄
     */
    public static void initImageLoader(Context context) {
        // Thread priority is NORM_PRIORITY - 2, which is 3. LIFO ordering makes the most recently
        // requested images load first. The memory cache keeps only one decoded size per image.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * 创建多图分享(表格数量： 1-3张 一行显示，4-6张 两行显示，7-9张 三行显示，图片表格的宽度与分享图片所在终端的宽度一致)
     *
     * @param context       上下文句柄
     * @param resTableLayou id 表格控件
     * @param imgList       图片列表
     * @param screenWidth   分享图片所在终端的宽度
     */
    public static List<ImageView> Create_TableLayout_Share(Context context,
                                                           TableLayout resTableLayou, List<String> imgList, int screenWidth) {
        // 图片数量
        int size = imgList.size();
        // With no URLs the method returns null, not an empty list, so callers must check before
        // using the result.
        if (size == 0)
            return null;
        List<ImageView> imgs = new ArrayList<ImageView>();

        // 满三张的行数
        int rows = size / 3;
        // 是否有多于的余数
        int nParNum = size % 3;
        // 列数
        int cols;

        // With fewer than three images, size % 3 equals size. If nParNum were not zeroed, the
        // remainder pass would run after index had already reached size, and it would read past
        // the end of the list.
        if (rows == 0) {
            // 不足三张时全部在一行显示
            cols = size;
            rows = 1;
            nParNum = 0;
        } else {
            cols = 3;
        }
        // 移除表格中所有的子元素
        resTableLayou.removeAllViews();

        int picPadding = 0;
        int layoutHeight = 0, layoutWidth = 0;

        // 每一行显示三个
        int index = 0;
        // Full rows come first and a short remainder row follows. For example, 5 URLs give one row
        // of 3 and then a row of 2; 7 give two rows of 3 and then a row of 1. The count is not
        // capped at nine.
        for (int i = 0; i < rows; i++) {
            TableRow tableRow = new TableRow(context);
            for (int j = 0; j < cols; j++) {
                SimpleDraweeView simpleDraweeView = new SimpleDraweeView(context);
                // set the rounding params for rounded corners
                RoundingParams roundingParams = RoundingParams.fromCornersRadius(5f);
                GenericDraweeHierarchyBuilder builder = GenericDraweeHierarchyBuilder.newInstance(context.getResources());
                GenericDraweeHierarchy hierarchy = builder
                        .setActualImageScaleType(ScalingUtils.ScaleType.FIT_START)
                        .setRoundingParams(roundingParams)
                        .setFailureImage(context.getResources().getDrawable(R.drawable.icon_pic_failure))
                        .build();
                String url = "";
                Uri uri = null;
                // index walks imgList in order across both passes. An empty URL leaves uri null,
                // and the view's tag still holds the URL string.
                url = imgList.get(index++);
                if (!"".equals(url)) {
                    uri = Uri.parse(url);
                }
                try {
                    simpleDraweeView.setImageURI(uri);
                    simpleDraweeView.setTag(url);
                    simpleDraweeView.setHierarchy(hierarchy);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A view whose setup throws is skipped. It goes neither into the row nor into
                    // the returned list, but its URL is still consumed.
                    continue;
                }

                picPadding = dp2Px(context, 3);
                // 单张图片的宽度为图片所在终端的宽度减去图片之间的间隙除以3得到平均值
                layoutWidth = (screenWidth - picPadding * 5 - (int) context.getResources().getDimension(R.dimen.block_margin_side) * 2) / 3;
                // 单张图片的高度为单张图片的宽度的0.6倍
                layoutHeight = (int) (layoutWidth * 0.6);

                // Using the same example numbers, a single image gets 1080 - 12 - 64 = 1004 wide
                // and 552 high. Two images get (1080 - 18 - 64) / 2 = 499 wide and 274 high each.
                if (size == 1) {// 单张图片时放大尺寸
                    layoutWidth = screenWidth - picPadding * 2 - (int) context.getResources().getDimension(R.dimen.block_margin_side) * 2;
                    layoutHeight = (int) (layoutWidth * 0.55);
                } else if (size == 2) {// 两张图片时放大尺寸
                    layoutWidth = (screenWidth - (picPadding * 3) - (int) context.getResources().getDimension(R.dimen.block_margin_side) * 2) / 2;
                    layoutHeight = (int) (layoutWidth * 0.55);
                }
                TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(layoutWidth, layoutHeight);

                layoutParams.setMargins(picPadding, picPadding, picPadding,
                        picPadding);

                simpleDraweeView.setLayoutParams(layoutParams);
                simpleDraweeView.setScaleType(ImageView.ScaleType.FIT_START);

                imgs.add(simpleDraweeView);
                tableRow.addView(simpleDraweeView);
            }

            resTableLayou.addView(tableRow);
        }
        // 剩余的图片单独一行显示
        if (nParNum != 0) {
            TableRow tableRow = new TableRow(context);
            for (int j = 0; j < nParNum; j++) {
                SimpleDraweeView simpleDraweeView = new SimpleDraweeView(context);

                // set the rounding params for rounded corners
                RoundingParams roundingParams = RoundingParams.fromCornersRadius(10f);
                GenericDraweeHierarchyBuilder builder = GenericDraweeHierarchyBuilder.newInstance(context.getResources());
                GenericDraweeHierarchy hierarchy = builder
                        .setActualImageScaleType(ScalingUtils.ScaleType.FIT_START)
                        .setRoundingParams(roundingParams)
                        .build();

                String url = "";
                Uri uri = null;
                url = imgList.get(index++);
                if (!"".equals(url)) {
                    uri = Uri.parse(url);
                }
                try {
                    simpleDraweeView.setImageURI(uri);
                    simpleDraweeView.setTag(url);
                    simpleDraweeView.setHierarchy(hierarchy);
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }

                picPadding = dp2Px(context, 3);
                // 单张图片的宽度为图片所在终端的宽度减去图片之间的间隙除以3得到平均值
                layoutWidth = (screenWidth - picPadding * 6 - 16) / 3;
                // 单张图片的高度与单张图片的宽度一致
                layoutHeight = layoutWidth;

                TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(layoutWidth, layoutHeight);

                layoutParams.setMargins(picPadding, picPadding, picPadding, picPadding);

                simpleDraweeView.setLayoutParams(layoutParams);
                simpleDraweeView.setScaleType(ImageView.ScaleType.FIT_START);

                imgs.add(simpleDraweeView);
                tableRow.addView(simpleDraweeView);
            }

            resTableLayou.addView(tableRow);
        }

        return imgs;

    }

    /**
     * The first character of tags is always dropped before splitting, and split reads the
     * separator resource as a regular expression. An empty tags still yields one view showing the
     * separator and a space.
     */
    public static List<TextView> CreateLinkedButton(Context context, LinearLayout linearLayout, String tags) {
        // The tags string must not be null, because a non-empty check is followed by substring.
        // For example, if the separator resource were "#", then "#a#b" becomes "a#b", which splits
        // to "a" and "b" and yields views reading "# a" and "# b".
        linearLayout.removeAllViews();
        List<TextView> listTxt = new ArrayList<TextView>();
        String strTags = "";
        if ("".equals(tags)) {
            strTags = "";
        } else {
            strTags = tags.substring(1);
        }
        String[] arrStrs = strTags.split(context.getResources().getString(R.string.str_separator));
        // There are only ten ids, so pieces past the tenth get no id.
        int[] viewIds = {R.id.linkedBtn_1, R.id.linkedBtn_2, R.id.linkedBtn_3, R.id.linkedBtn_4, R.id.linkedBtn_5,
                R.id.linkedBtn_6, R.id.linkedBtn_7, R.id.linkedBtn_8, R.id.linkedBtn_9, R.id.linkedBtn_10};
        int index = 0;
        for (String str : arrStrs) {
            TextView textView = new TextView(context);
            textView.setId(index < viewIds.length ? viewIds[index++] : View.NO_ID);
            textView.setText(context.getResources().getString(R.string.str_separator) + " " + str);
            textView.setTextColor(context.getResources().getColor(R.color.color_link));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins are raw pixels: 3 above and below, and 20 to the right of each tag.
            layoutParams.setMargins(0, 3, 20, 3);
            textView.setLayoutParams(layoutParams);
            linearLayout.addView(textView);
            listTxt.add(textView);
        }
        return listTxt;
    }

    /**
     * Each item the adapter produces is measured with an unspecified spec, and the measured
     * heights are summed. Dividers between items are added, and the list is given that fixed
     * height. For example, three 100 px rows with a 2 px divider give 300 + 2 * 2 = 304. A null
     * adapter returns 0 and leaves the layout params untouched.
     */
    public static int resetHeight(ListView listView) {
        ListAdapter mAdapter = listView.getAdapter();

        if (mAdapter == null) {
            return 0;
        }
        int totalHeight = 0;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View mView = mAdapter.getView(i, null, listView);
            mView.measure(0, 0);
            totalHeight += mView.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (mAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        return params.height;
    }

    /**
     * Loading is synchronous and blocks the calling thread until it finishes. It uses memory and
     * disk caching through the singleton configured by initImageLoader.
     */
    public static Bitmap getBitmap(String uri) {
        DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        return ImageLoader.getInstance().loadImageSync(uri, mOptions);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // The bitmap is sized from the drawable's intrinsic size. A drawable that reports no
        // intrinsic size (-1) makes createBitmap throw. Opaque drawables use RGB_565 at 2 bytes
        // per pixel instead of 4.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The result is the raw pixel buffer in the bitmap's own config, not an encoded image. For
     * example, a 100x100 ARGB_8888 bitmap gives 40000 bytes. A null bitmap gives an empty array.
     */
    public static byte[] bitmapToByteArray(Bitmap bitmap)
    {
        if (null == bitmap)
        {
            return new byte[0];
        }

        //计算bitmap所需要的空间
        int bytes = bitmap.getByteCount();
        ByteBuffer buffer = ByteBuffer.allocate(bytes);
        bitmap.copyPixelsToBuffer(buffer);

        return buffer.array();
    }

    /**
     * 将输入的字符串按照指定的分隔符进行拆分，开头的分隔符会被去掉
     */
    public static String[] String2Array(String strSrc, String strSplit) {
        // The leading separator is stripped only when strSplit is a single character equal to the
        // first character, and only once, before the trim; a multi-character separator is never
        // stripped. For example, ",a,b" with "," gives ["a", "b"], while "" gives one empty
        // element. split reads strSplit as a regular expression, and strSrc must not be null.
        if (!"".equals(strSrc) && strSplit.equals("" + strSrc.charAt(0))) {
            strSrc = strSrc.substring(1);
        }
        return strSrc.trim().split(strSplit);
    }
}
