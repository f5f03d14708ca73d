/*
 * Declares the client's request contracts. Each nested interface names one server endpoint in its
 * PATH constant and takes its parameters through setters that return the same interface for
 * chaining. Each also inherits send, execute and cancel from IBase, typed by the result it decodes
 * to. Implementations extend BaseImpl, which builds the request from PATH and the stored
 * parameters. A caller therefore sets every needed parameter first and then sends or executes.
 */
package net.cyneza.common.model;

import cc.colorcat.netbird2.LoadListener;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.Map;

import net.cyneza.common.model.bean.AppUpgradeInfo;
import net.cyneza.common.model.bean.Category;
import net.cyneza.common.model.bean.FirstActiveInfo;
import net.cyneza.common.model.bean.MeItemUI;
import net.cyneza.common.model.bean.NewUserGuideResource;
import net.cyneza.common.model.bean.Notification;
import net.cyneza.common.model.bean.Order;
import net.cyneza.common.model.bean.PlayItem;
import net.cyneza.common.model.bean.PlayTypeUI;
import net.cyneza.common.model.bean.User;
import net.cyneza.common.model.bean.UserBaseInfo;
import net.cyneza.common.model.bean.UserKey;
import net.cyneza.common.model.bean.Ware;

/**
 * Holds only nested types. Their constants are implicitly public static final, so a path can be
 * read as Api.ISignIn.PATH, or as plain PATH inside an implementing class.
 */
public interface Api {

    /**
     * T is the decoded result type: File for Download, Integer for the unread count, and
     * Map<String, String> where an endpoint returns loose key-value data.
     */
    interface IBase<T> {
        /**
         * Asynchronous form: the outcome reaches the listener, and in BaseImpl the returned Object
         * is whatever ApiService.send returns for the built request.
         */
        Object send(MiListener<T> listener);

        /**
         * Blocks the calling thread until the response is decoded into T, or until the call fails
         * with IOException.
         */
        T execute() throws IOException;

        /**
         * In BaseImpl this cancels by the tag of the last request this object sent. Calling it
         * before any send passes a null tag to ApiService.cancelWaiting.
         */
        void cancel();
    }

    /**
     * Has no PATH constant because the caller gives a full URL, a target file and a progress
     * listener.
     */
    interface Download extends IBase<File> {
        Download setUrl(String url);

        Download setPath(File path);

        Download setLoadingListener(LoadListener listener);
    }

    interface IWXLogin extends IBase<User> {
        String PATH = "/user/loginWithWx";

        IWXLogin setOpenId(String openId);

        IWXLogin setUnionId(String unionId);

        IWXLogin setNickName(String nickName);

        IWXLogin setHeadUrl(String headUrl);

        IWXLogin setRegId(String regId);
    }

    interface IHomeConfig extends IBase<HomeConfig> {
        String PATH = "/navigation/index";

        IHomeConfig setMaxMatches(int maxMatches);
    }

    /**
     * Takes no parameters, so a request can be sent right after construction. The same holds for
     * IMeItemUI, ICategory, IPlayTypeUI, IPlayItem, IAppUpgrade, IFirstActive and the other
     * parameterless contracts below.
     */
    interface INavigationConfig extends IBase<NavigationConfig> {
        String PATH = "/navigation/bottomNavigation";

    }

    interface INotification extends IBase<List<Notification>> {
        String PATH = "/winner/indexMessage";

        INotification setCount(int count);

    }

    /**
     * The list of wares comes paired with a second type argument, a string map, in the same Page.
     * IWaresWithCategory uses the same result type but selects by category id instead of an int
     * filter.
     */
    interface IWaresWithFilter extends IBase<Page<List<Ware>, Map<String, String>>> {
        String PATH = "/prize/index";

        IWaresWithFilter setFilter(int filter);

        IWaresWithFilter setPage(int page);

        IWaresWithFilter setPageSize(int pageSize);
    }

    interface ISendVerificationCode extends IBase<Map<String, String>> {
        int TYPE_SIGN_UP = 0;
        int TYPE_RESET_PASSWORD = 1;

        /**
         * SOURCE retention means this marker exists only in source and is discarded by the
         * compiler. It documents that setUseType expects TYPE_SIGN_UP (0) or TYPE_RESET_PASSWORD
         * (1), but any int still compiles and is passed on.
         */
        @Retention(RetentionPolicy.SOURCE)
        @interface Type {}

        String PATH = "/sms/sendVerifyCodeForRegister";

        ISendVerificationCode setPhoneNumber(String phoneNumber);

        ISendVerificationCode setUseType(@Type int type);
    }

    interface ISignUp extends IBase<UserKey> {
        String PATH = "/user/regist";

        ISignUp setPhoneNumber(String phoneNumber);

        ISignUp setVerificationCode(String verificationCode);

        ISignUp setPassword(String password);

        ISignUp setChannel(String channel);

    }

    interface IResetPassword extends IBase<UserKey> {
        String PATH = "/user/forget";

        IResetPassword setPhoneNumber(String phoneNumber);

        IResetPassword setVerificationCode(String verificationCode);

        IResetPassword setPassword(String password);
    }

    interface ISignIn extends IBase<User> {
        String PATH = "/user/login";

        ISignIn setPhoneNumber(String phoneNumber);

        ISignIn setPassword(String password);
    }

    /**
     * Same inputs as ISignIn, plus a registration id; IWXLogin also accepts one through setRegId.
     */
    interface ISignInWithRegId extends IBase<User> {
        String PATH = "/user/loginWithRegistrationId";

        ISignInWithRegId setPhoneNumber(String phoneNumber);

        ISignInWithRegId setPassword(String password);

        ISignInWithRegId setRegId(String regId);
    }

    /**
     * Sign-out and the user-info call take an access token, while the cart, avatar, nickname,
     * order and message calls take an access id.
     */
    interface ISignOut extends IBase<Map<String, String>> {
        String PATH = "/user/security/logout";

        ISignOut setAccessToken(String accessToken);
    }

    interface IMeItemUI extends IBase<List<List<MeItemUI>>> {
        String PATH = "/navigation/myFunctionList";

    }

    interface IUserBaseInfo extends IBase<UserBaseInfo> {
        String PATH = "/user/security/info";

        IUserBaseInfo setAccessToken(String accessToken);
    }

    interface IUpdateAvatar extends IBase<Map<String, String>> {
        String PATH = "/user/security/updateUserPic";

        IUpdateAvatar setAccessId(String accessId);

        IUpdateAvatar setAvatarPath(File avatarPath);
    }

    interface IUpdateNickname extends IBase<Map<String, String>> {
        String PATH = "/user/security/updateUserName";

        IUpdateNickname setAccessId(String accessId);

        IUpdateNickname setNickname(String nickname);
    }

    interface ICategory extends IBase<List<Category>> {
        String PATH = "/prizeCat/list";

    }

    interface IWaresWithCategory extends IBase<Page<List<Ware>, Map<String, String>>> {
        String PATH = "/prize/list/shop";

        IWaresWithCategory setCategoryId(String categoryId);

        IWaresWithCategory setPage(int page);

        IWaresWithCategory setPageSize(int pageSize);

    }

    interface IPlayTypeUI extends IBase<List<PlayTypeUI>> {
        String PATH = "/navigation/play";
    }

    interface IPlayItem extends IBase<List<PlayItem>> {
        String PATH = "/navigation/wanZhuanDuanQiuList";
    }

    interface ISplash extends IBase<Map<String, String>> {
        String PATH = "/navigation/splash";

        ISplash setChannel(String channel);
    }

    interface IOrderWithAiBei extends IBase<Order> {
        String PATH = "/aibei/security/pay";

        IOrderWithAiBei setAccessId(String accessId);

        IOrderWithAiBei setAmount(int amount);

        IOrderWithAiBei setOrderId(String orderId);

        IOrderWithAiBei setValidateToken(String validateToken);

        IOrderWithAiBei setOrderData(String orderData);
    }

    /**
     * AiBeiSignVerifyImpl implements this; the value given to setSignValue is stored URL-encoded.
     */
    interface IAiBeiSignVerify extends IBase<String> {
        String PATH = "/sign/security/validation";
        IAiBeiSignVerify setAccessId(String accessId);

        IAiBeiSignVerify setSignValue(String signValue);
    }

    /**
     * CartImpl implements this as a GET to PATH, decoding a Cart.
     */
    interface ICart extends IBase<Cart> {
        String PATH = "/shoppingCart/security/getShoppingCartList";

        ICart setAccessId(String accessId);

    }

    interface IDeleteCartOrder extends IBase<String> {
        String PATH = "/shoppingCart/security/delShoppingCar";

        IDeleteCartOrder setAccessId(String accessId);

        IDeleteCartOrder setCartOrderId(String id);
    }

    /**
     * Unlike the other cart paths, this one has no /security/ segment, yet it still accepts an
     * access id.
     */
    interface IGetCartNum extends IBase<CartNum> {
        String PATH = "/shoppingCart/getShoppingCarCount";

        IGetCartNum setAccessId(String accessId);
    }

    interface IUpdateCartItemCount extends IBase<String> {
        String PATH = "/shoppingCart/security/updateShoppingCarCount";

        IUpdateCartItemCount setAccessId(String accessId);

        IUpdateCartItemCount setItemId(String itemId);

        /**
         * The count is passed as a String, not an int, so the caller formats it.
         */
        IUpdateCartItemCount setItemCount(String count);
    }

    interface IAppUpgrade extends IBase<AppUpgradeInfo> {
        String PATH = "/upgrade/app";
    }

    interface IFirstActive extends IBase<FirstActiveInfo> {
        String PATH = "/generalize/firstActive";
    }

    /**
     * Boxed Integer because a type argument of IBase cannot be the primitive int.
     */
    interface IUnreadMsgCount extends IBase<Integer> {
        String PATH = "/message/hasNoReadMessage";

        IUnreadMsgCount setAccessId(String accessId);
    }

    interface IShopCartRecommendWares extends IBase<CartRecommendWares> {
        String PATH = "/prize/recommend";
    }

    interface INewUserGuideResource extends IBase<List<NewUserGuideResource>> {
        String PATH = "/navigation/newbieGuide";
    }

    /**
     * AppShareInfoImpl implements this as a parameterless GET.
     */
    interface IAppShareInfo extends IBase<AppShareInfo> {
        String PATH = "/share/app";
    }

    interface IUserAgreement extends IBase<UserAgreement> {
        String PATH = "/navigation/userAgreement";
    }
}
