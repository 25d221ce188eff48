/*
 * Exercises the product detail page: opening it from the feed or through
 * ProductDetailFragment.enter, collecting, reserving with its confirm prompts, the bottom bar for
 * each sale state, the after-sale tips and the long-press copy. Each test starts with a fresh
 * server and the user signed in on the home feed, and checks the app's effects both on screen and
 * in ShopData's lists. The static helpers openDetail, untilDetailShown, untilToast, view and
 * answerPrompt are package-level and are also called by ShareTest and VideoPlayerTest, so their
 * waits and return values are shared by those tests.
 */
package com.ralrelia.jewelryshopper.home;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralrelia.jewelryshopper.AppHost;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.activity.GalleryActivity;
import com.ralrelia.jewelryshopper.model.Product;
import com.ralrelia.jewelryshopper.module.home.fragment.ProductDetailFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import shopserver.ShopData;
import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The product detail page, its favourite, its reservation ("提单") and its after-sale tips. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1800dp")
public class ProductDetailTest {

    @Before
    public void startSignedIn() throws Exception {
        ShopServer.start(AppHost.PORT);
        // openDetail enters from the current activity, so every test needs the home feed loaded
        // first.
        Views.startOnHome();
    }

    @After
    public void stopServer() {
        ShopServer.stop();
    }

    /** Opens the product's detail as a product list does (from the light-luxury area or not). */
    static void openDetail(long goodsId, boolean fromLightLuxuryArea) {
        // Only goodsId and the cloud goods type are set; the page loads the rest from the server
        // by id, which untilDetailShown waits for.
        Product product = new Product();
        product.goodsId = goodsId;
        product.goodType = Product.GOODS_TYPE_CLOUD;
        // The source string and the light-luxury flag are passed as a product list would pass
        // them; the flag changes what reserving opens, as the light-luxury test shows.
        ProductDetailFragment.enter(AppHost.current(), product, "goods_from_dailynew", fromLightLuxuryArea);
        untilDetailShown();
    }

    static void untilDetailShown() {
        // A non-empty tv_name is taken as the sign that the detail answer has arrived, not only
        // that the fragment is attached.
        Views.until("the product's detail", () -> AppHost.fragment() instanceof ProductDetailFragment
                && ((TextView) view(R.id.tv_name)).getText().length() > 0);
    }

    /** Waits for this toast. */
    static void untilToast(String text) {
        // Only the latest toast is compared, so callers wait for a text that the step they just
        // took produces.
        Views.until("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static View view(int id) {
        return Views.screen().findViewById(id);
    }

    /** The prompt now shown: its message, after which it is answered with that button. */
    static String answerPrompt(String button) {
        // Waits for a showing dialog that has a tv_confirm view, which sets such prompts apart
        // from dialogs without that view.
        Views.until("a prompt", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message is read before the tap, so it is taken from the prompt as shown.
        String msg = ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString();
        // The button is found by its label inside the dialog's window, so callers pass a label
        // such as 确定 or 取消.
        Views.withText(dialog.getWindow().getDecorView(), button).performClick();
        return msg;
    }

    private static JsonArray reservations() {
        return ShopData.list("appointments");
    }

    /** The member's newest reservation: the seed holds others from the orders tab. */
    private static JsonObject lastReservation() {
        JsonArray all = reservations();
        // Takes the last element of appointments, which holds the newest reservation as long as
        // new ones are appended.
        return all.get(all.size() - 1).getAsJsonObject();
    }

    @Test
    public void productTapInTheFeedShowsItsDetail() {
        View name = Views.withText(Views.tab().getView(), "足金莲花吊坠");
        // Climbs from the name's TextView to the enclosing left or right product cell, where the
        // tap is handled; a name outside both cells would climb past the root and throw.
        while (name.getId() != R.id.layout_product_left && name.getId() != R.id.layout_product_right) {
            name = (View) name.getParent();
        }
        name.performClick();
        untilDetailShown();
        List<String> texts = Views.texts(Views.screen());
        // one video and three pictures in the carousel
        assertTrue(texts.containsAll(Arrays.asList("足金莲花吊坠", "¥1680.0", "1/4", "【种分】足金999", "瑞丽珠宝 云仓")));
        // Opening the props panel adds the material, weight and certificate rows, and no remark
        // row is expected to show.
        view(R.id.tvProductProps).performClick();
        texts = Views.texts(Views.screen());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("材质：", "足金999", "重量：", "2.0g", "证书：", "NGTC")));
        assertFalse(texts.contains("备注："));
        // Child 1 of ll_image_container is tapped, and the GalleryActivity start is read from
        // Robolectric's record of started intents.
        View detailImage = ((android.view.ViewGroup) view(R.id.ll_image_container)).getChildAt(1);
        detailImage.findViewById(R.id.pager_imageview).performClick();
        assertEquals(GalleryActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void collectThenUncollect() {
        openDetail(6002, false);
        // Counted before the tap so that un-collecting can be checked as a return to the same
        // size.
        int before = ShopData.list("goodsFavorites").size();
        view(R.id.ll_collect).performClick();
        untilToast("收藏成功");
        JsonArray favourites = ShopData.list("goodsFavorites");
        JsonObject favourite = favourites.get(favourites.size() - 1).getAsJsonObject();
        // The new favourite carries the signed-in member's id 10001 and the product's id 6002.
        assertEquals(10001, favourite.get("memberId").getAsLong());
        assertEquals(6002, favourite.get("goodsId").getAsLong());

        // opened again, the page knows it from the server, and a tap takes it back
        AppHost.current().finish();
        openDetail(6002, false);
        view(R.id.ll_collect).performClick();
        untilToast("已取消收藏");
        assertEquals(before, ShopData.list("goodsFavorites").size());
    }

    @Test
    public void eachReservationIsCountedInTheNextPrompt() {
        openDetail(6002, false);
        // Counted first: before + 1 at the end shows that the second, cancelled prompt added
        // nothing.
        int before = reservations().size();
        view(R.id.rl_favorite).performClick();
        // answerPrompt returns the first prompt's message and taps 确定 on it.
        assertEquals("确定提单该商品吗？", answerPrompt("确定"));
        untilToast("提单成功");
        JsonObject reservation = lastReservation();
        assertEquals("10001", reservation.get("memberId").getAsString());
        assertEquals(6002, reservation.get("goodsId").getAsLong());

        view(R.id.rl_favorite).performClick();
        // The second prompt counts this member's earlier reservation and so reads 第2次; answering
        // 取消 must send nothing.
        assertEquals("您已第2次提单该商品，是否确定提单？", answerPrompt("取消"));
        // Half a second lets a request, had one been sent, reach the server before the count is
        // read.
        AppHost.run(500);
        assertEquals(before + 1, reservations().size());
    }

    @Test
    public void lightLuxuryProductIsReservedInTheChosenSizeAndCount() {
        // With the light-luxury flag, reserving opens a size and count sheet instead of the
        // confirm prompt.
        openDetail(6009, true);
        view(R.id.rl_favorite).performClick();
        // No until here: 200 ms of app time is taken as enough for the sheet to show.
        AppHost.run(200);
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Views.withText(sheet, "14号").performClick();
        // A cleared count counts from nothing.
        ((TextView) sheet.findViewById(R.id.product_to_cart_goods_num)).setText("");
        // Three taps from the cleared count give 3, which the reservation's goodsAmount must show.
        sheet.findViewById(R.id.product_to_cart_num_add).performClick();
        sheet.findViewById(R.id.product_to_cart_num_add).performClick();
        sheet.findViewById(R.id.product_to_cart_num_add).performClick();
        sheet.findViewById(R.id.btn_submit).performClick();
        untilToast("提单成功");
        JsonObject reservation = lastReservation();
        // The chosen size is sent as "size:" plus its label, and the product's bar code JX6009
        // comes with it.
        assertEquals("size:14号", reservation.get("lightListStr").getAsString());
        assertEquals(3, reservation.get("goodsAmount").getAsInt());
        assertEquals("JX6009", reservation.get("oldBarCode").getAsString());
    }

    @Test
    public void saleStateDecidesWhatTheBottomBarOffers() {
        // Product 6007 is not on sale yet: a countdown with its month, day and time shows, and the
        // reserve button stays.
        openDetail(6007, false);
        TextView countDown = (TextView) view(R.id.tv_count_down);
        assertTrue(countDown.isShown() && countDown.getText().toString().matches("此商品\\d+月\\d+号\\d+:\\d\\d开售"));
        assertTrue(view(R.id.rl_favorite).isShown());

        AppHost.current().finish();
        openDetail(6012, false);
        // Sold-out 6012 and off-shelf 6019 share tv_sold_out with different texts, and both hide
        // the reserve button.
        assertEquals("商品已售罄", ((TextView) view(R.id.tv_sold_out)).getText().toString());
        assertFalse(view(R.id.rl_favorite).isShown());

        AppHost.current().finish();
        openDetail(6019, false);
        assertEquals("商品已下架", ((TextView) view(R.id.tv_sold_out)).getText().toString());
        assertFalse(view(R.id.rl_favorite).isShown());
    }

    @Test
    public void afterSaleTipsAndCopyingTheName() {
        openDetail(6028, false);
        // Product 6028 is marked as not returnable within 7 days, and the customer-service tap
        // shows its tips in a dialog.
        assertEquals("该商品不支持7天无理由退换", ((TextView) view(R.id.tv_buglayouttag)).getText().toString());
        view(R.id.rl_customer_service).performClick();
        Dialog tips = ShadowDialog.getLatestDialog();
        assertEquals("本商品为特价商品，售出后不退不换。",
                ((TextView) tips.findViewById(R.id.tv_message)).getText().toString());

        // The long press copies the name to the system clipboard and toasts, both checked without
        // a wait.
        view(R.id.tv_name).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("S925转运珠手链", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());
    }
}
