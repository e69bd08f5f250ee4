/*
 * Retrofit interface that sends a wallpaper submission as one multipart POST. Each text field
 * travels as its own RequestBody part, named after its form field, and the image goes as a
 * MultipartBody.Part that carries its own part name and filename.
 */
package com.nortatro.helpers;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface WallpaperService {

    /**
     * The leading slash makes Retrofit resolve the path from the host root, dropping any path in
     * the base URL. All categories go in the single "category[]" part.
     */
    @Multipart
    @POST("/api/wallpaper")
    public Call<ResponseBody> uploadWallpaper(@Part("email") RequestBody email,
                                    @Part("submission_date") RequestBody submission_date,
                                    @Part("name") RequestBody name,
                                    @Part("description") RequestBody description,
                                    @Part("category[]") RequestBody categories,
                                    @Part MultipartBody.Part thumbnail);

}
