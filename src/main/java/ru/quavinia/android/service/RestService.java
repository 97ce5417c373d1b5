/*
 * Resolves each request the DataDroid service receives to an operation object, and turns API
 * failures into result bundles. The framework asks getOperationForType for a handler. That method
 * delegates to the static getOperation switch, which builds a fresh operation on every call, and
 * it turns the switch's not-found APIException into a printed stack trace and a null result. When
 * a running operation throws a CustomRequestException, onCustomRequestException packs an
 * APIException's code, message and optional parameters into a Bundle, and returns null for any
 * other kind. The service declares no fields, so requests share no state through it.
 */
package ru.quavinia.android.service;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.operations.AddBlockOperation;
import ru.quavinia.android.operations.AddFavoriteOperation;
import ru.quavinia.android.operations.AddUserSubscribeOperation;
import ru.quavinia.android.operations.ClearChatHistoryOperation;
import ru.quavinia.android.operations.ClearTrashOperation;
import ru.quavinia.android.operations.ClearUserGuestsOperation;
import ru.quavinia.android.operations.DeleteFavoriteOperation;
import ru.quavinia.android.operations.DeleteFeedbackOperation;
import ru.quavinia.android.operations.DeleteFromMapOperation;
import ru.quavinia.android.operations.DeleteGiftMessageOperation;
import ru.quavinia.android.operations.DeleteGiftOperation;
import ru.quavinia.android.operations.FixEmailOperation;
import ru.quavinia.android.operations.GetAuthLinkOperation;
import ru.quavinia.android.operations.GetAvailableGalleryOperation;
import ru.quavinia.android.operations.GetFeedbackCategoriesOperation;
import ru.quavinia.android.operations.GetGalleryOperation;
import ru.quavinia.android.operations.GetGeoByIPOperation;
import ru.quavinia.android.operations.GetInfoOnlineOperation;
import ru.quavinia.android.operations.GetLatLngByCityOperation;
import ru.quavinia.android.operations.GetNotificationOperation;
import ru.quavinia.android.operations.GetPay1GalleryOperation;
import ru.quavinia.android.operations.GetPay2GalleryOperation;
import ru.quavinia.android.operations.GetPay3GalleryOperation;
import ru.quavinia.android.operations.GetProfileAdditionalOperation;
import ru.quavinia.android.operations.GetPushSettingsOperation;
import ru.quavinia.android.operations.GetSearchParametersOperation;
import ru.quavinia.android.operations.GetSearchResultOperation;
import ru.quavinia.android.operations.GetUserFeedbackOperation;
import ru.quavinia.android.operations.HiddenContactIsCanWatch;
import ru.quavinia.android.operations.LoginOperation;
import ru.quavinia.android.operations.LogoutOperation;
import ru.quavinia.android.operations.MultiOperation;
import ru.quavinia.android.operations.PutToMapOperation;
import ru.quavinia.android.operations.QuickAuthOperation;
import ru.quavinia.android.operations.RegistrationOperation;
import ru.quavinia.android.operations.ResendRegistrationEmailOperation;
import ru.quavinia.android.operations.ResetSearchVipSettingsOperation;
import ru.quavinia.android.operations.RestoreAccountOperation;
import ru.quavinia.android.operations.RestorePasswordOperation;
import ru.quavinia.android.operations.SaveSearchParametersOperation;
import ru.quavinia.android.operations.SearchOnMapOperation;
import ru.quavinia.android.operations.SendFeedbackOperation;
import ru.quavinia.android.operations.ServerLogOperation;
import ru.quavinia.android.operations.SetPushSettingsOperation;
import ru.quavinia.android.operations.SetSearchSettingsOperation;
import ru.quavinia.android.operations.SingleOperation;
import ru.quavinia.android.operations.VersionCheckOperation;
import ru.quavinia.android.operations.attr.GetSexStateAttributesOperation;
import ru.quavinia.android.operations.attr.GetTargetAttributesOperation;
import ru.quavinia.android.operations.comments.CommentsOperation;
import ru.quavinia.android.operations.comments.DeleteCommentOperation;
import ru.quavinia.android.operations.comments.RestoreCommentOperation;
import ru.quavinia.android.operations.configuration.UtilConfigurationOperation;
import ru.quavinia.android.operations.filter.ClearChatFilterOperation;
import ru.quavinia.android.operations.filter.GetChatFilterOperation;
import ru.quavinia.android.operations.filter.SaveChatFilterOperation;
import ru.quavinia.android.operations.info.GetCityOperations;
import ru.quavinia.android.operations.info.GetCountriesOperations;
import ru.quavinia.android.operations.info.GetRegionsOperations;
import ru.quavinia.android.operations.info.InfoAttrsGetCarFirmsOperation;
import ru.quavinia.android.operations.info.InfoAttrsGetCarModelsOperation;
import ru.quavinia.android.operations.info.InfoCometOperation;
import ru.quavinia.android.operations.media.AddObjectCommentOperation;
import ru.quavinia.android.operations.media.CreateAlbumOperation;
import ru.quavinia.android.operations.media.DeletePhotoAlbum;
import ru.quavinia.android.operations.media.DislikePhotoOperation;
import ru.quavinia.android.operations.media.GetPhotoLikesOperation;
import ru.quavinia.android.operations.media.HiddenContactAddOperation;
import ru.quavinia.android.operations.media.HiddenContactDelOperation;
import ru.quavinia.android.operations.media.HiddenContactsOperation;
import ru.quavinia.android.operations.media.LikePhotoOperation;
import ru.quavinia.android.operations.media.PhotoAbuseOperation;
import ru.quavinia.android.operations.media.PhotoCommentsRemoveOperation;
import ru.quavinia.android.operations.media.PhotoEditOperation;
import ru.quavinia.android.operations.media.PhotoMoveOperation;
import ru.quavinia.android.operations.media.PhotoRemoveOperation;
import ru.quavinia.android.operations.media.PhotoSetAsAvatarOperation;
import ru.quavinia.android.operations.media.RenamePhotoAlbum;
import ru.quavinia.android.operations.media.SendChatImageRequest;
import ru.quavinia.android.operations.media.SendChatImageUrlRequest;
import ru.quavinia.android.operations.media.UploadImageRequest;
import ru.quavinia.android.operations.media.UploadPhotoByUrlRequest;
import ru.quavinia.android.operations.messages.ChatStickersOperation;
import ru.quavinia.android.operations.messages.ChatMessageDeleteOperation;
import ru.quavinia.android.operations.messages.ChatMessageEditOperation;
import ru.quavinia.android.operations.messages.ChatMessageSendOperation;
import ru.quavinia.android.operations.messages.ChatOperation;
import ru.quavinia.android.operations.messages.ContactListOperation;
import ru.quavinia.android.operations.messages.ContactMoveOperation;
import ru.quavinia.android.operations.messages.FolderAddOperation;
import ru.quavinia.android.operations.messages.FolderDeleteOperation;
import ru.quavinia.android.operations.messages.FolderRenameOperation;
import ru.quavinia.android.operations.messages.FoldersMessagesCountOperation;
import ru.quavinia.android.operations.messages.FoldersOperation;
import ru.quavinia.android.operations.pay.BuyCoinsApproveOperation;
import ru.quavinia.android.operations.pay.BuyCoinsBrokenOperation;
import ru.quavinia.android.operations.pay.BuyGalleryApproveOperation;
import ru.quavinia.android.operations.pay.BuyGalleryBrokenOperation;
import ru.quavinia.android.operations.pay.BuyGiftApproveOperation;
import ru.quavinia.android.operations.pay.BuyGiftBrokenOperation;
import ru.quavinia.android.operations.pay.BuyUpApproveOperation;
import ru.quavinia.android.operations.pay.BuyUpBrokenOperation;
import ru.quavinia.android.operations.pay.BuyVIPApproveOperation;
import ru.quavinia.android.operations.pay.BuyVIPBrokenOperation;
import ru.quavinia.android.operations.pay.BuyVipForCoinsOperation;
import ru.quavinia.android.operations.pay.GalleryDelOperation;
import ru.quavinia.android.operations.pay.GalleryPayOperation;
import ru.quavinia.android.operations.pay.GetForUpInformationOperation;
import ru.quavinia.android.operations.pay.GetGalleryPayInfoOperation;
import ru.quavinia.android.operations.pay.GetGiftPayInfoOperation;
import ru.quavinia.android.operations.pay.GetGiftsListOperation;
import ru.quavinia.android.operations.pay.GetPayCashHistoryOperation;
import ru.quavinia.android.operations.pay.GetPayCashInfoOperation;
import ru.quavinia.android.operations.pay.GetPayCashOperation;
import ru.quavinia.android.operations.pay.GetPayInfoOperation;
import ru.quavinia.android.operations.pay.GetUpPayInfoOperation;
import ru.quavinia.android.operations.pay.GetVipInfoOperation;
import ru.quavinia.android.operations.pay.GetVipInvoiceOperation;
import ru.quavinia.android.operations.pay.SurpriseFreeOperation;
import ru.quavinia.android.operations.pay.SurprisePayOperation;
import ru.quavinia.android.operations.pay.UpPayOperation;
import ru.quavinia.android.operations.pay.UserFreePageUpOperation;
import ru.quavinia.android.operations.settings.BlockEmailNotificationsOperation;
import ru.quavinia.android.operations.settings.ChangePasswordOperation;
import ru.quavinia.android.operations.settings.DeleteAccountOperation;
import ru.quavinia.android.operations.settings.GetEmailSettingsOperation;
import ru.quavinia.android.operations.settings.GetProfileSettingsOperation;
import ru.quavinia.android.operations.settings.GetVipSettingsOperation;
import ru.quavinia.android.operations.settings.ResendEmailSettingsOperation;
import ru.quavinia.android.operations.settings.SetEmailSettingsOperation;
import ru.quavinia.android.operations.settings.SetMailSettingsOperation;
import ru.quavinia.android.operations.settings.SetProfileSettingsOperation;
import ru.quavinia.android.operations.settings.SetVipSettingsOperation;
import ru.quavinia.android.operations.social.OAuthGetAuthUrlOperation;
import ru.quavinia.android.operations.social.OAuthOperation;
import ru.quavinia.android.operations.user.AbuseUserOperation;
import ru.quavinia.android.operations.user.ClearUserViewHistoryOperation;
import ru.quavinia.android.operations.user.DelBlockOperation;
import ru.quavinia.android.operations.user.DeleteUserStatusOperation;
import ru.quavinia.android.operations.user.GetFullPhoneNumberOperation;
import ru.quavinia.android.operations.user.GetUserBlockedOperation;
import ru.quavinia.android.operations.user.GetUserCounters;
import ru.quavinia.android.operations.user.GetUserFavoritesOperation;
import ru.quavinia.android.operations.user.GetUserGuestsOperation;
import ru.quavinia.android.operations.user.GetUserViewHistoryOperation;
import ru.quavinia.android.operations.user.SaveUserAboutSexOperation;
import ru.quavinia.android.operations.user.SaveUserAboutmeOperation;
import ru.quavinia.android.operations.user.SaveUserInterestsOperation;
import ru.quavinia.android.operations.user.SaveUserPropertiesOperation;
import ru.quavinia.android.operations.user.SaveUserTypeRequest;
import ru.quavinia.android.operations.user.SendSuggestStatusOperation;
import ru.quavinia.android.operations.user.UpdateUserStatusOperation;
import ru.quavinia.android.operations.user.UserInfoOperation;
import ru.quavinia.android.operations.user.UserPhotoOperation;
import ru.quavinia.android.operations.user.UserPhotosGetAlbumsOperation;
import ru.quavinia.android.operations.user.UserPhotosOperation;
import ru.quavinia.android.operations.user.UserProfileGetContactsOperation;
import ru.quavinia.android.operations.user.UserProfileGetInterestsOperation;
import ru.quavinia.android.operations.user.UserProfileOperation;
import ru.quavinia.android.operations.user.UserProfileSaveContact;
import ru.quavinia.android.operations.user.UserProfileSaveDatingInfoOperation;
import ru.quavinia.android.operations.user.confirm.UserEmailConfirmOperation;
import ru.quavinia.android.operations.user.confirm.UserPageDeleteConfirmOperation;
import ru.quavinia.android.operations.user.confirm.UserPageRestoreConfirmOperation;
import ru.quavinia.android.operations.user.confirm.UserPasswordConfirmOperation;
import ru.quavinia.android.utils.JsonHelper;

/**
 * Declares no fields, so its three methods hold all of its behavior. getOperation is static, so
 * code that only needs to resolve a type can call it without a service instance.
 */
public class RestService extends RequestService {

    // Maps a numeric request type to the operation that handles it.
    public static SingleOperation getOperation(int requestType) throws APIException {
        // The switch has no default branch. Every type without a case leaves the switch and
        // reaches the throw after it. Each matching case returns a newly constructed object, so
        // two requests of the same type never share an operation instance or any field that
        // instance holds.
        switch (requestType) {
            // Request types are clustered in numeric blocks: 1 to 19, 51 to 59, 197 to 292, 300 to
            // 317, then scattered values from 400 up to 911. Any number without its own case,
            // whether inside a block or between blocks, ends in the not-found exception.
            case 1:
                return new MultiOperation();
            // The legacy login and registration forms send types 2 and 3.
            case 2:
                return new LoginOperation();
            case 3:
                return new RegistrationOperation();
            case 4:
                return new GetInfoOnlineOperation();
            case 5:
                return new GetAvailableGalleryOperation();
            case 6:
                return new GetGalleryOperation();
            case 7:
                return new GetSearchResultOperation();
            case 8:
                return new GetSearchParametersOperation();
            case 9:
                return new GetProfileAdditionalOperation();
            // There is no case for 10 between 9 and 11. A request sent with type 10 makes
            // getOperation throw, and getOperationForType then returns null for it.
            case 11:
                return new GetPay1GalleryOperation();
            case 12:
                return new GetPay2GalleryOperation();
            case 13:
                return new GetPay3GalleryOperation();
            case 14:
                return new SaveSearchParametersOperation();
            case 15:
                return new SetSearchSettingsOperation();
            case 16:
                return new LogoutOperation();
            case 17:
                return new RestorePasswordOperation();
            case 18:
                return new RestoreAccountOperation();
            case 19:
                return new QuickAuthOperation();
            // The second block starts at 51 after a jump from 19; 53 and 54 have no case, so only
            // 51, 52 and 55 to 59 resolve here.
            case 51:
                return new InfoAttrsGetCarFirmsOperation();
            case 52:
                return new InfoAttrsGetCarModelsOperation();
            case 55:
                return new InfoCometOperation();
            case 56:
                return new GetCountriesOperations();
            case 57:
                return new GetRegionsOperations();
            case 58:
                return new GetCityOperations();
            case 59:
                return new GetGeoByIPOperation();
            // The largest block begins at 197 and runs to 292. Within it, 244, 246, 255 and 265 to
            // 269 have no operation.
            case 197:
                return new UserPhotoOperation();
            case 198:
                return new HiddenContactAddOperation();
            case 199:
                return new HiddenContactDelOperation();
            case 200:
                return new HiddenContactsOperation();
            case 209:
                return new UserInfoOperation();
            case 210:
                return new UserProfileOperation();
            case 211:
                return new UserProfileGetContactsOperation();
            case 212:
                return new UserProfileGetInterestsOperation();
            case 213:
                return new UserPhotosOperation();
            case 214:
                return new UserPhotosGetAlbumsOperation();
            case 215:
                return new SaveUserAboutmeOperation();
            case 216:
                return new UpdateUserStatusOperation();
            case 217:
                return new DeleteUserStatusOperation();
            case 218:
                return new UserProfileSaveContact();
            case 219:
                return new UserProfileSaveDatingInfoOperation();
            case 220:
                return new SaveUserInterestsOperation();
            case 221:
                return new SaveUserTypeRequest();
            case 222:
                return new SaveUserPropertiesOperation();
            case 223:
                return new SaveUserAboutSexOperation();
            case 224:
                return new RenamePhotoAlbum();
            case 225:
                return new DeletePhotoAlbum();
            case 226:
                return new UploadImageRequest();
            case 227:
                return new AddObjectCommentOperation();
            case 228:
                return new CreateAlbumOperation();
            case 229:
                return new PhotoEditOperation();
            case 230:
                return new PhotoMoveOperation();
            case 231:
                return new PhotoSetAsAvatarOperation();
            case 232:
                return new PhotoCommentsRemoveOperation();
            case 233:
                return new PhotoRemoveOperation();
            case 234:
                return new LikePhotoOperation();
            case 235:
                return new GetPhotoLikesOperation();
            case 236:
                return new GetUserGuestsOperation();
            case 237:
                return new GetUserFavoritesOperation();
            case 238:
                return new GetUserBlockedOperation();
            case 239:
                return new GetNotificationOperation();
            case 240:
                return new GetUserViewHistoryOperation();
            case 241:
                return new GetVipSettingsOperation();
            case 242:
                return new SetVipSettingsOperation();
            case 243:
                return new GetProfileSettingsOperation();
            // Neither 244, between 243 and 245, nor 246, between 245 and 247, has a case, so those
            // two numbers fall through to the exception.
            case 245:
                return new SetProfileSettingsOperation();
            case 247:
                return new SetMailSettingsOperation();
            case 248:
                return new BlockEmailNotificationsOperation();
            case 249:
                return new GetEmailSettingsOperation();
            case 250:
                return new SetEmailSettingsOperation();
            case 251:
                return new ChangePasswordOperation();
            case 252:
                return new DeleteAccountOperation();
            case 253:
                return new GetUserCounters();
            case 254:
                return new UploadPhotoByUrlRequest();
            // 255 is skipped, so after 254 the next resolvable type is 256.
            case 256:
                return new AddFavoriteOperation();
            case 257:
                return new DeleteFavoriteOperation();
            case 258:
                return new AddBlockOperation();
            case 259:
                return new DelBlockOperation();
            // From 260 the numbering is unbroken up to 264, then resumes at 270 and stays unbroken
            // through 292.
            case 260:
                return new GetPayCashOperation();
            case 261:
                return new GetPayCashInfoOperation();
            case 262:
                return new BuyCoinsApproveOperation();
            case 263:
                return new BuyCoinsBrokenOperation();
            case 264:
                return new GetPayInfoOperation();
            // No case covers 265 to 269; a request using any of them is reported as not found.
            case 270:
                return new GetForUpInformationOperation();
            case 271:
                return new GetUpPayInfoOperation();
            case 272:
                return new UpPayOperation();
            case 273:
                return new BuyUpApproveOperation();
            case 274:
                return new BuyUpBrokenOperation();
            case 275:
                return new GetVipInfoOperation();
            case 276:
                return new GetVipInvoiceOperation();
            case 277:
                return new BuyVipForCoinsOperation();
            case 278:
                return new BuyVIPApproveOperation();
            case 279:
                return new BuyVIPBrokenOperation();
            case 280:
                return new GetGiftsListOperation();
            case 281:
                return new GetGiftPayInfoOperation();
            case 282:
                return new BuyGiftApproveOperation();
            case 283:
                return new BuyGiftBrokenOperation();
            case 284:
                return new SurprisePayOperation();
            case 285:
                return new GetGalleryPayInfoOperation();
            case 286:
                return new GalleryPayOperation();
            case 287:
                return new GalleryDelOperation();
            case 288:
                return new BuyGalleryApproveOperation();
            case 289:
                return new BuyGalleryBrokenOperation();
            case 290:
                return new SurpriseFreeOperation();
            case 291:
                return new GetPayCashHistoryOperation();
            case 292:
                return new AddUserSubscribeOperation();
            // The 300 block runs from 300 to 317. 310 and 312 are absent, so a request with either
            // number gets no operation.
            case 300:
                return new ContactListOperation();
            case 301:
                return new ContactMoveOperation();
            case 302:
                return new FoldersOperation();
            case 303:
                return new FoldersMessagesCountOperation();
            case 304:
                return new FolderAddOperation();
            case 305:
                return new FolderDeleteOperation();
            case 306:
                return new FolderRenameOperation();
            case 307:
                return new ChatOperation();
            case 308:
                return new ChatMessageSendOperation();
            case 309:
                return new ChatMessageEditOperation();
            case 311:
                return new ChatMessageDeleteOperation();
            case 313:
                return new ClearChatHistoryOperation();
            case 314:
                return new ClearTrashOperation();
            case 315:
                return new SendChatImageRequest();
            case 316:
                return new SendChatImageUrlRequest();
            case 317:
                return new ChatStickersOperation();
            // 400 is the only type with a case between 318 and 449.
            case 400:
                return new CommentsOperation();
            // 450 and 451 are the only resolvable types from 401 to 499. 500 and 501 follow as
            // their own pair.
            case 450:
                return new GetPushSettingsOperation();
            case 451:
                return new SetPushSettingsOperation();
            case 500:
                return new GetSexStateAttributesOperation();
            case 501:
                return new GetTargetAttributesOperation();
            // 600 to 604 and 610 to 616 are contiguous; 605 to 609 have no case.
            case 600:
                return new GetFeedbackCategoriesOperation();
            case 601:
                return new SendFeedbackOperation();
            case 602:
                return new GetUserFeedbackOperation();
            case 603:
                return new DeleteFeedbackOperation();
            // This operation class is declared in this same package rather than under the
            // operations packages, which is why it has no import. Its package-private visibility
            // still lets this switch construct it.
            case 604:
                return new SendFeedbackWithAttachOperation();
            case 610:
                return new ResendRegistrationEmailOperation();
            case 611:
                return new UserEmailConfirmOperation();
            case 612:
                return new UserPasswordConfirmOperation();
            case 613:
                return new UserPageDeleteConfirmOperation();
            case 614:
                return new UserPageRestoreConfirmOperation();
            case 615:
                return new UserFreePageUpOperation();
            case 616:
                return new FixEmailOperation();
            // From 617 upward the remaining types are sparse, single values or short runs: 630,
            // 650, 660 and 661, 670 and 671, 700, 702 and 720.
            case 630:
                return new AbuseUserOperation();
            case 650:
                return new GetAuthLinkOperation();
            case 660:
                return new ClearUserGuestsOperation();
            case 661:
                return new ClearUserViewHistoryOperation();
            case 670:
                return new DeleteGiftOperation();
            case 671:
                return new DeleteGiftMessageOperation();
            // 701 is skipped, so only 700 and 702 resolve in this range.
            case 700:
                return new OAuthOperation();
            case 702:
                return new OAuthGetAuthUrlOperation();
            case 720:
                return new GetFullPhoneNumberOperation();
            // 750 to 754 form one contiguous run.
            case 750:
                return new VersionCheckOperation();
            case 751:
                return new GetLatLngByCityOperation();
            case 752:
                return new PutToMapOperation();
            case 753:
                return new DeleteFromMapOperation();
            case 754:
                return new SearchOnMapOperation();
            // 800 to 802, 810 and 811, and 820 and 821 are the only resolvable numbers between 755
            // and 899.
            case 800:
                return new GetChatFilterOperation();
            case 801:
                return new SaveChatFilterOperation();
            case 802:
                return new ClearChatFilterOperation();
            case 810:
                return new DeleteCommentOperation();
            case 811:
                return new RestoreCommentOperation();
            case 820:
                return new PhotoAbuseOperation();
            case 821:
                return new DislikePhotoOperation();
            // The last block holds 900, 901, 907, 908, 910 and 911. 902 to 906 and 909 have no
            // case.
            case 900:
                return new ServerLogOperation();
            case 901:
                return new UtilConfigurationOperation();
            case 907:
                return new ResetSearchVipSettingsOperation();
            case 908:
                return new HiddenContactIsCanWatch();
            case 910:
                return new SendSuggestStatusOperation();
            case 911:
                return new ResendEmailSettingsOperation();
        }

        // Reached for every number without a case. For example, type 10 produces an APIException
        // with code -1 and message "Operation with requestType 10 not found". Direct callers of
        // getOperation must handle this checked exception.
        throw new APIException(-1, "Operation with requestType " + requestType + " not found");
    }

    /**
     * This override does not declare APIException, so the checked exception thrown by getOperation
     * has to be caught inside it rather than passed on.
     */
    @Override
    public SingleOperation getOperationForType(int requestType) {
        // Starts as null so that an unknown type ends with a null return instead of an exception.
        SingleOperation operation = null;
        try {
            operation = getOperation(requestType);
        } catch (APIException e) {
            // The not-found error is only printed to standard error; nothing else records which
            // type failed.
            e.printStackTrace();
        }
        // Null exactly when getOperation threw, that is, for any type that has no case.
        return operation;
    }

    /**
     * DataDroid calls this when an operation fails with a CustomRequestException. The Bundle
     * returned here is handed back with that failure to the code that issued the request.
     */
    @Override
    protected Bundle onCustomRequestException(Request request, CustomRequestException exception) {
        // Stays null unless the exception is an APIException, so any other custom exception is
        // reported with no data.
        Bundle bundle = null;
        if (exception instanceof APIException) {
            APIException apiException = (APIException) exception;

            // error_code and error_message are filled in for every APIException, even when the
            // parameter step below fails. For example, an APIException with code 5, message "m"
            // and null parameters yields a bundle holding error_code 5, error_message "m" and no
            // errors key.
            bundle = new Bundle();
            bundle.putInt("error_code", apiException.getErrorCode());
            bundle.putString("error_message", apiException.getErrorMessage());

            // Any exception thrown while converting the parameters is swallowed. The bundle then
            // holds only the code and the message, and the errors key is absent.
            try {
                // Parameters are optional. When they are null the errors key is never written, so
                // a reader has to check for the key before using it.
                if (apiException.getParameters() != null) {
                    // The parameters go through JsonHelper and are stored as a single JSON text
                    // string, so the receiving side must parse that string to get at individual
                    // entries.
                    bundle.putString("errors", JsonHelper.toJsonValue(apiException.getParameters()).toString());
                }
            } catch (Exception e) {

            }

        } else {
            // A non-API custom exception is only printed, and the method then returns null.
            exception.printStackTrace();
        }

        return bundle;
    }
}
