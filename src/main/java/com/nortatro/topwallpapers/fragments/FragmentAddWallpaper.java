/*
 * Builds a form for uploading one wallpaper with a title and a category, and sends it as a
 * multipart request. onCreateView wires the views, loads the categories into the spinner and sets
 * up the tappable terms and rules links. Tapping the image opens a picker, and onActivityResult
 * turns the chosen file into the rotated bitmap kept in the bitmap field. It also saves the file's
 * path in shared preferences, where uploadWallpaper reads it back for the part's file name. The
 * bitmap field and the categories list are the state that ties the picker, the spinner and the
 * upload together.
 */
package com.nortatro.topwallpapers.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.nortatro.helpers.ApiClient;
import com.nortatro.helpers.ImagePicker;
import com.nortatro.helpers.PrefKeys;
import com.nortatro.helpers.WallpaperService;
import com.nortatro.topwallpapers.R;
import com.nortatro.topwallpapers.activities.WebActivity;
import com.nortatro.topwallpapers.authors.Category;
import com.nortatro.topwallpapers.authors.UserRepository;
import com.nortatro.topwallpapers.utils.ApiConfig;
import com.nortatro.topwallpapers.utils.FilePathUtils;
import com.nortatro.topwallpapers.utils.HtmlFormatter;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentAddWallpaper extends Fragment {
    /**
     * Created in onCreateView; onRequestPermissionsResult also calls it, so that method needs the
     * view to exist first.
     */
    private ImagePicker imagePicker;
    private IconicsImageView imageView;
    private Spinner categorySpinner;
    private EditText titleField;
    /**
     * Mirrors the spinner's items by position: index 0 is the placeholder with id -666, and the
     * loaded categories follow it.
     */
    private List<Category> categories = new ArrayList<>();
    /**
     * Set in both onCreateView and onActivityCreated; the listeners built in onCreateView read it
     * later, when it is already set.
     */
    private Context context;

    /**
     * The image that will be uploaded; null means no picture is chosen, and the image click
     * handler uses that to choose between picking and clearing.
     */
    private Bitmap bitmap;
    private RelativeLayout progressOverlay;

    public FragmentAddWallpaper() {
        // Required empty public constructor
    }

    // Upload Function
    private void uploadWallpaper() {
        // Checks run in this order: image, empty title, title over 100 characters, then the
        // placeholder category; the first failure shows a toast and sends nothing.
        if (bitmap == null) {
            Toast.makeText(getContext(), getString(R.string.wallpaper_not_selected_error), Toast.LENGTH_LONG).show();
            return;
        }

        // Only an exactly empty title is refused here; a title of spaces passes.
        if (titleField.getText().toString().equals("")) {
            Toast.makeText(getContext(), getString(R.string.wallpaper_title_not_set_error), Toast.LENGTH_LONG).show();
            return;
        }

        WallpaperService wallpaperService = ApiClient.getRetrofit(context).create(WallpaperService.class);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // The path onActivityResult saved; it is used only for the part's file name, since the
        // bytes come from the bitmap.
        String uriStr = settings.getString(PrefKeys.imageUploadUriKey, "");

        File file = new File(uriStr);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Re-encodes the in-memory, possibly rotated bitmap as JPEG at quality 100, so the server
        // gets the rotated pixels rather than the original file.
        bitmap.compress(Bitmap.CompressFormat.JPEG,100, baos);
        byte[] imageBytes = baos.toByteArray();

        String mime = "image/*";

        RequestBody requestFile =
                RequestBody.create(MediaType.parse(mime), imageBytes);

        MultipartBody.Part body =
                MultipartBody.Part.createFormData("api/wallpaper", file.getName(), requestFile);

        String userId = UserRepository.getInstance().getUserId(getActivity());

        RequestBody uId =
                RequestBody.create(
                        MultipartBody.FORM, userId);

        // Fixed US locale keeps the digits and separators in this pattern the same whatever the
        // device language is.
        String pattern = "yyyy/MM/dd HH:mm:ss";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.US);

        Date date = new Date();

        String dateString = simpleDateFormat.format(date);

        RequestBody uDate =
                RequestBody.create(
                        MultipartBody.FORM, dateString);

        String title = titleField.getText().toString();
        // This check runs after some parts are already built; returning here just drops them and
        // no request is made.
        if (title.length() > 100) {
            Toast.makeText(getContext(), getString(R.string.error_field_require_title_max_100_chars), Toast.LENGTH_LONG).show();
            return;
        }

        RequestBody uTitle =
                RequestBody.create(MultipartBody.FORM, title);

        RequestBody uDescription =
                RequestBody.create(MultipartBody.FORM, "");

        // Stays 0 if the spinner has no valid position, for example before the categories load,
        // and 0 is then sent as the category.
        int categoryId = 0;
        if (categorySpinner.getSelectedItemPosition() >= 0
                && categories.size() > categorySpinner.getSelectedItemPosition()) {
            categoryId = categories.get(categorySpinner.getSelectedItemPosition()).id;
        }

        // -666 is the id of the placeholder added at index 0 in onLoaded, so this means the user
        // never picked a real category.
        if (categoryId == -666) {
            Toast.makeText(getContext(), getString(R.string.add_wallpapere_pick_category), Toast.LENGTH_LONG).show();
            return;
        }

        RequestBody uCategory =
                RequestBody.create(MultipartBody.FORM, String.valueOf(categoryId));


        // Blocks input until the call returns; it is hidden again only on error or failure,
        // because success leaves the screen.
        progressOverlay.setVisibility(View.VISIBLE);

        // The callback runs after the request ends, when the fragment may already be detached;
        // hence the getContext and getActivity checks before each toast and navigation.
        wallpaperService.uploadWallpaper(uId, uDate, uTitle, uDescription, uCategory, body).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                Log.d("upload_response", response.message());
                if (!response.isSuccessful()) { // an error status stores nothing
                    progressOverlay.setVisibility(View.GONE);
                    if (getContext() != null) {
                        Toast.makeText(getContext(), getString(R.string.msg_network_problem), Toast.LENGTH_LONG).show();
                    }
                    return;
                }
                if (getContext() != null) {
                    Toast.makeText(getContext(), getString(R.string.wallpaper_added_success), Toast.LENGTH_LONG).show();
                }

                // On success the overlay stays visible and the screen is left through the
                // activity's back handling.
                try {
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                t.printStackTrace();
                progressOverlay.setVisibility(View.GONE);

                // A failure toast appears only when HtmlFormatter reports no connection; other
                // failures just hide the overlay.
                if (!HtmlFormatter.hasNetworkConnection(getActivity()) && getContext() != null) {
                    Toast.makeText(getContext(), getString(R.string.msg_network_problem), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        context = getActivity();

        if (getActivity() != null) {
            getActivity().setTitle(getString(R.string.add_wallpaper));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the chooser started from the image click handler; a cancelled
        // pick or missing data changes nothing.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && null != data) {
            try {
                Uri uri = data.getData();
                // The decoded result is used only as a non-null check and for the rotation pivot;
                // the bitmap kept for upload is decoded in full from the file below.
                Bitmap pickedBitmap = imagePicker.decodeBitmap(uri, 600, 300);

                String filePath = FilePathUtils.getPath(context, uri);

                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = settings.edit();

                // Stored before decoding, so the path is saved even if a later step throws.
                editor.putString(PrefKeys.imageUploadUriKey, filePath);
                editor.apply();

                if (pickedBitmap != null) {
                    Matrix matrix = new Matrix();

                    ExifInterface ei = new ExifInterface(filePath);
                    String orientString = ei.getAttribute(ExifInterface.TAG_ORIENTATION);
                    // Reads the EXIF tag as text and falls back to normal when it is missing.
                    int orientation = orientString != null ? Integer.parseInt(orientString) : ExifInterface.ORIENTATION_NORMAL;

                    // Only the three rotation values are handled; any other orientation value,
                    // such as a mirrored one, leaves the angle at 0.
                    int rotationAngle = 0;

                    if (orientation == ExifInterface.ORIENTATION_ROTATE_90){
                        rotationAngle = 90;
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180){
                        rotationAngle = 180;
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270){
                        rotationAngle = 270;
                    }

                    matrix.setRotate(rotationAngle, (float) pickedBitmap.getWidth() / 2, (float) pickedBitmap.getHeight() / 2);

                    File file = new File(filePath);

                    Bitmap bitmapOrig;
                    try (InputStream inputStream = new FileInputStream(file)) {
                        bitmapOrig = BitmapFactory.decodeStream(inputStream, null, null);
                    }

                    // Applies the rotation while copying; with filter true the pixels are
                    // smoothed. For example, tag 6 (rotate 90) turns a 4000x3000 photo into a
                    // 3000x4000 bitmap.
                    bitmap = Bitmap.createBitmap(bitmapOrig, 0, 0, bitmapOrig.getWidth(), bitmapOrig.getHeight(), matrix, true);

                    imageView.setImageBitmap(bitmap);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    // Switches the view from the 20dp-padded placeholder icon to a full-width
                    // preview with no padding or margins; the image click handler restores the
                    // placeholder values.
                    imageView.setPadding(HtmlFormatter.dpToPx(context, 0), HtmlFormatter.dpToPx(context, 0), HtmlFormatter.dpToPx(context, 0), HtmlFormatter.dpToPx(context, 0));
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
                    params.topMargin = params.bottomMargin = HtmlFormatter.dpToPx(context, 0);
                    params.leftMargin = params.rightMargin = HtmlFormatter.dpToPx(context, 0);
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu,inflater);
        // Removes every item from the host's menu while this screen is shown.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_add_wallpaper, container, false);

        // Set here, not only in onActivityCreated, because the code below needs a context before
        // that callback runs.
        context = getActivity();

        progressOverlay = (RelativeLayout) view.findViewById(R.id.progress_overlay);
        progressOverlay.setVisibility(View.GONE);
        // Swallows clicks while the upload overlay is shown
        progressOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        Button buttonUpload = (Button) view.findViewById(R.id.buttonUpload);
        buttonUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadWallpaper();
            }
        });

        imagePicker = new ImagePicker(getActivity());

        imageView = (IconicsImageView) view.findViewById(R.id.wallpaper_image);
        imageView.setIcon(new IconicsDrawable(context, FontAwesome.Icon.faw_plus_square_o).color(ContextCompat.getColor(context, R.color.md_grey_300)));
        imageView.setPadding(HtmlFormatter.dpToPx(context, 20), HtmlFormatter.dpToPx(context, 20), HtmlFormatter.dpToPx(context, 20), HtmlFormatter.dpToPx(context, 20));

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
        params.topMargin = params.bottomMargin = HtmlFormatter.dpToPx(context, 30);
        params.leftMargin = params.rightMargin = HtmlFormatter.dpToPx(context, 30);
        params.height = HtmlFormatter.dpToPx(context, 100);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle: a second tap on a chosen image clears it and restores the placeholder
                // icon and layout instead of opening the picker again.
                if (bitmap != null) {
                    bitmap = null;
                    imageView.setIcon(new IconicsDrawable(context, FontAwesome.Icon.faw_plus_square_o).color(ContextCompat.getColor(context, R.color.md_grey_300)));
                    imageView.setPadding(HtmlFormatter.dpToPx(context, 20), HtmlFormatter.dpToPx(context, 20), HtmlFormatter.dpToPx(context, 20), HtmlFormatter.dpToPx(context, 20));
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
                    params.topMargin = params.bottomMargin = HtmlFormatter.dpToPx(context, 30);
                    params.leftMargin = params.rightMargin = HtmlFormatter.dpToPx(context, 30);
                    params.height = HtmlFormatter.dpToPx(context, 100);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } else {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    // The result comes back to onActivityResult with request code 1.
                    startActivityForResult(Intent.createChooser(intent,getString(R.string.select_a_picture)), 1);
                }
            }
        });

        ClickableSpan span1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("url", ApiConfig.baseUrl + "termsupload");
                intent.putExtra("title",getString(R.string.terms_and_conditions));
                startActivity(intent);
            }
        };

        ClickableSpan span2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("url", ApiConfig.baseUrl + "rulesupload");
                intent.putExtra("title", getString(R.string.rules));
                startActivity(intent);
            }
        };

        String termsWord = getString(R.string.terms_and_conditions);
        String rulesWord = getString(R.string.rules);

        String str = getString(R.string.agreed_terms_and_rules, termsWord, rulesWord);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(str);
        // The start of the terms link comes from the integer resource
        // request_code_google_change_link, and the rules link starts after the terms word plus the
        // gap in request_code_facebook_change_link. Example: start 15, terms length 20, gap 5
        // gives terms at 15 to 35 and rules from 40. These numbers must match where the formatted
        // string places the words, or the links land on the wrong text.
        stringBuilder.setSpan(span1, getResources().getInteger(R.integer.request_code_google_change_link), getResources().getInteger(R.integer.request_code_google_change_link) + termsWord.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.setSpan(span2, getResources().getInteger(R.integer.request_code_google_change_link) + termsWord.length() + getResources().getInteger(R.integer.request_code_facebook_change_link), getResources().getInteger(R.integer.request_code_google_change_link) + termsWord.length() + getResources().getInteger(R.integer.request_code_facebook_change_link) + rulesWord.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView loginText = (TextView) view.findViewById(R.id.create_account_label);

        loginText.setText(stringBuilder);
        // Without LinkMovementMethod the clickable spans would not react to taps.
        loginText.setMovementMethod(LinkMovementMethod.getInstance());

        titleField = (EditText) view.findViewById(R.id.title);
        categorySpinner = (Spinner) view.findViewById(R.id.category);

        Category.search(getActivity(), "", new Category.CategoryCallback() {
            @Override
            public void onLoaded(List<Category> models) {
                // The search answers asynchronously; if the fragment has left its activity by
                // then, the result is dropped.
                if (getActivity() == null) {
                    return;
                }

                // The placeholder is always at index 0 so spinner positions line up with
                // categories; each onLoaded call fills the list afresh.
                categories.clear();
                categories.add(0, new Category(-666, getResources().getString(R.string.ui_category_select_category), "", ""));
                categories.addAll(1, models);

                String[] names = new String[categories.size()];
                for (int i = 0; i < categories.size(); i++) {
                    names[i] = categories.get(i).name;
                }

                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, names);
                spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                categorySpinner.setAdapter(spinnerArrayAdapter);
            }

            @Override
            public void onError() {

            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // A non-null bitmap from the picker replaces the current one directly, without the EXIF
        // rotation or layout changes that onActivityResult applies.
        Bitmap pickedBitmap = imagePicker.handlePermissionsResult(requestCode, permissions, grantResults);

        if (pickedBitmap != null) {
            bitmap = pickedBitmap;
            imageView.setImageBitmap(bitmap);
        }

    }
}
