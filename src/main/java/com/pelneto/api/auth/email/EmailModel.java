/*
 * Builds the three email sign-in requests (register, authorize, forgot_password), posts each
 * through DataManager and hands the raw response back to the caller. Every request takes its
 * scheme and host from stored preferences and its language from the shared Settings, and adds
 * state and city only when those are non-empty. The three methods therefore share one URL recipe
 * and differ only in the last path segment and the credential parameters. The isValid checks are
 * independent of the submit methods, which send whatever they are given, and the singleton holds
 * no other state.
 */
package com.pelneto.api.auth.email;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.pelneto.Application;
import com.pelneto.data.Settings;
import com.pelneto.cards.SettingsModel;
import com.pelneto.network.DataManager;
import com.pelneto.network.PelnetoRequest;
import com.pelneto.network.PelnetoResponse;
import com.pelneto.utils.Properties;

public class EmailModel {
        /**
         * Created lazily by getInstance; the class has no other fields, so every caller shares one
         * stateless object.
         */
        private static EmailModel INSTANCE = null;

        /**
         * The outer null test skips locking after the first call; the inner test stops two threads
         * that both saw null from each creating an instance.
         */
        public static EmailModel getInstance() {
            if (INSTANCE == null) {
                synchronized (EmailModel.class) {
                    if (INSTANCE == null) {
                        INSTANCE = new EmailModel();
                    }
                }
            }
            return INSTANCE;
        }

        /**
         * A null or zero-length name fails; a name made only of spaces passes because only the
         * length is checked.
         */
        public boolean isValidDisplayName(String displayName) {
            return !TextUtils.isEmpty(displayName);
        }

        /**
         * Same length-only test with no format check, so any non-empty text counts as an email.
         */
        public boolean isValidEmail(String email) {
            return !TextUtils.isEmpty(email);
        }

        /**
         * There is no strength or length rule beyond non-empty, and the password is not compared
         * with confirmPassword anywhere in this class.
         */
        public boolean isValidPassword(String password) {
            return !TextUtils.isEmpty(password);
        }

        public PelnetoResponse signUpSubmit(String displayName, String email, String password, String confirmPassword) {

            // A null settings object would throw at getLanguage below, before any request is made.
            Settings settings =SettingsModel.getInstance().getSettings();
            Uri.Builder builder = new Uri.Builder();
            builder.scheme(Application.getPreferences().getSharedPreference(Properties.SCHEMA));
            builder.authority(Application.getPreferences().getSharedPreference(Properties.HOSTNAME));

            builder.appendPath("api");
            builder.appendPath("auth");
            builder.appendPath("email");
            builder.appendPath("register");

            builder.appendQueryParameter("displayName",displayName);
            builder.appendQueryParameter("email", email);
            builder.appendQueryParameter("password", password);
            builder.appendQueryParameter("confirmPassword", confirmPassword);
            builder.appendQueryParameter("langEdition", settings.getLanguage());

            // Empty location values are left out entirely rather than sent as blank parameters.
            if(!TextUtils.isEmpty(settings.getStateId()))
                builder.appendQueryParameter("state", settings.getStateId());

            if(!TextUtils.isEmpty(settings.getCity()))
                builder.appendQueryParameter("city", settings.getCity());

            String url = builder.build().toString();
            PelnetoRequest pelnetoRequest = new PelnetoRequest();
            pelnetoRequest.setUrl(url);
            pelnetoRequest.setMethodtype("POST");
            // The response is returned directly from this call, so the calling thread waits for
            // it.
            PelnetoResponse pelnetoResponse = DataManager.getInstance().submitRequest(pelnetoRequest);
            // Only the status code is logged; a null response is passed back without a log line.
            if(pelnetoResponse!=null)
            {
                Log.d("EmailModel","signUpSubmit :: "+pelnetoResponse.getResponseCode());
            }
            return pelnetoResponse;

        }

        /**
         * Same recipe with the authorize segment and only email and password. Unlike the social
         * sign-ins, this method stores nothing and leaves the response for the caller to inspect.
         */
        public PelnetoResponse signInSubmit(String email, String password) {

            Settings settings =SettingsModel.getInstance().getSettings();
            Uri.Builder builder = new Uri.Builder();
            builder.scheme(Application.getPreferences().getSharedPreference(Properties.SCHEMA));
            builder.authority(Application.getPreferences().getSharedPreference(Properties.HOSTNAME));

            builder.appendPath("api");
            builder.appendPath("auth");
            builder.appendPath("email");
            builder.appendPath("authorize");

            builder.appendQueryParameter("email", email);
            builder.appendQueryParameter("password", password);
            builder.appendQueryParameter("langEdition", settings.getLanguage());

            if(!TextUtils.isEmpty(settings.getStateId()))
                builder.appendQueryParameter("state", settings.getStateId());

            if(!TextUtils.isEmpty(settings.getCity()))
                builder.appendQueryParameter("city", settings.getCity());

            String url = builder.build().toString();
            PelnetoRequest pelnetoRequest = new PelnetoRequest();
            pelnetoRequest.setUrl(url);
            pelnetoRequest.setMethodtype("POST");
            PelnetoResponse pelnetoResponse = DataManager.getInstance().submitRequest(pelnetoRequest);
            if(pelnetoResponse!=null)
            {
                Log.d("EmailModel","signin :: "+pelnetoResponse.getResponseCode());
            }
            return pelnetoResponse;

        }

        /**
         * Requests a password reset for the email. The log line also includes the response body,
         * not just the code.
         */
        public PelnetoResponse forgetPasswordSubmit(String email) {

            Settings settings =SettingsModel.getInstance().getSettings();
            Uri.Builder builder = new Uri.Builder();
            builder.scheme(Application.getPreferences().getSharedPreference(Properties.SCHEMA));
            builder.authority(Application.getPreferences().getSharedPreference(Properties.HOSTNAME));

            builder.appendPath("api");
            builder.appendPath("auth");
            builder.appendPath("email");
            builder.appendPath("forgot_password");

            builder.appendQueryParameter("email", email);
            builder.appendQueryParameter("langEdition", settings.getLanguage());

            if(!TextUtils.isEmpty(settings.getStateId()))
                builder.appendQueryParameter("state", settings.getStateId());

            if(!TextUtils.isEmpty(settings.getCity()))
                builder.appendQueryParameter("city", settings.getCity());

            String url = builder.build().toString();
            PelnetoRequest pelnetoRequest = new PelnetoRequest();
            pelnetoRequest.setUrl(url);
            pelnetoRequest.setMethodtype("POST");
            PelnetoResponse pelnetoResponse = DataManager.getInstance().submitRequest(pelnetoRequest);
            if(pelnetoResponse!=null)
            {
                Log.d("EmailModel","forgetPassword :: "+pelnetoResponse.getResponseCode()+" "+pelnetoResponse.getBody());
            }
            return pelnetoResponse;


        }

    }
