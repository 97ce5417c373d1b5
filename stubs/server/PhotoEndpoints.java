/*
 * The oldest version's photo screens' endpoints of the backend stand-in (photo comments, who liked,
 * photo edit), over the photos, albums and comments that ProfileEndpoints keeps per user. Every
 * answer comes from that state and the request.
 *
 * Endpoints ("method#action"; all need a session, else error 9):
 *   comments#comment-del {object_id, comment_id}   -> {} (the comment keeps its place, marked del_tms;
 *                                                      the photo's owner or the comment's author only)
 *   comments#comment-undel {object_id, comment_id} -> {} (del_tms dropped; the photo's owner only)
 *   user/photo#move-photo {photo_id, album_id}     -> {} (into another album of the owner's)
 *   user/photos#remove-photo-comments {photo_id}   -> {} (all comments of an own photo)
 *   (the comment list, comment-add, whos-like, edit-photo and remove-photo are ProfileEndpoints')
 *   Errors: 15 with a field message (no such photo, comment or album; not yours).
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static server.Backend.num;
import static server.Backend.obj;
import static server.Backend.str;

class PhotoEndpoints implements Endpoints {

    private final Backend backend;

    PhotoEndpoints(Backend backend) {
        this.backend = backend;
    }

    @Override
    public JsonElement answer(String endpoint, JsonObject p, Backend.Context context) {
        switch (endpoint) {
            case "comments#comment-del": return deleteComment(backend.me(context), p, true);
            case "comments#comment-undel": return deleteComment(backend.me(context), p, false);
            case "user/photo#move-photo": return move(backend.me(context), p);
            case "user/photos#remove-photo-comments":
                backend.profile.ownPhoto(backend.me(context), p).comments.clear();
                return new JsonObject();
            default: return null;
        }
    }

    private JsonObject deleteComment(Backend.User me, JsonObject p, boolean delete) {
        ProfileEndpoints.Photo photo = backend.profile.photo(num(p, "object_id", 0));
        if (photo == null) throw new Backend.ApiError(15, "Фото не найдено", obj("object_id", "Фото не найдено"));
        String id = str(p, "comment_id");
        JsonObject comment = null;
        for (JsonObject c : photo.comments) if (str(c, "comment_id").equals(id)) comment = c;
        if (comment == null) throw new Backend.ApiError(15, "Комментарий не найден", obj("comment_id", "Комментарий не найден"));
        boolean author = str(comment, "login").equals(me.login);
        if (photo.owner != me.id && !(delete && author)) {
            throw new Backend.ApiError(15, "Это не ваш комментарий", obj("comment_id", "Это не ваш комментарий"));
        }
        if (delete) comment.addProperty("del_tms", System.currentTimeMillis() / 1000);
        else comment.remove("del_tms");
        return new JsonObject();
    }

    private JsonObject move(Backend.User me, JsonObject p) {
        ProfileEndpoints.Photo photo = backend.profile.ownPhoto(me, p);
        String album = str(p, "album_id");
        if (album == null || !backend.profile.state(me).albums.containsKey(album)) {
            throw new Backend.ApiError(15, "Выберите альбом", obj("album_id", "Выберите альбом"));
        }
        photo.albumId = album;
        return new JsonObject();
    }
}
