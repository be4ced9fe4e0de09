/*
 * A title-less dialog whose content is the dialog_language_list layout, with an inner adapter that
 * fills rows of item_language from a list of Language objects. Each row shows the language's
 * localized name and a background drawable found by a name built from the language code. The
 * adapter reuses recycled rows through a ViewHolder kept in each row's tag.
 */
package com.galdelin.apps.tapandsay.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdelin.apps.tapandsay.R;
import com.galdelin.apps.tapandsay.model.Language;

import java.util.List;

public class LanguageChoiceDialog extends Dialog {
    /**
     * Set from the context argument by each constructor.
     */
    Context mContext;
    List<Language> mListLang;
    ListView langList;

    LanguageArrayAdapter mLangAdapter;

    public LanguageChoiceDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    protected LanguageChoiceDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    public LanguageChoiceDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView; Android rejects feature
        // requests once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_language_list);

    }

    /**
     * Kept as an inner, non-static class so getView can call the enclosing dialog's
     * getLayoutInflater(), which means it can only be created through a dialog instance.
     */
    public class LanguageArrayAdapter extends ArrayAdapter<Language> {
        private final Context context;
        private final List<Language> list;

        public LanguageArrayAdapter(Context context, List<Language> list) {
            super(context, R.layout.item_language, list);
            this.context = context;
            this.list = list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder viewHolder = null;
            // A fresh row is inflated and its child views looked up once; a recycled row gets them
            // back from its tag instead.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_language, null);
                viewHolder = new ViewHolder();

                viewHolder.imageViewThumbnail = (ImageView) view.findViewById(R.id.imageViewLanguage);
                viewHolder.textTitle = (TextView) view.findViewById(R.id.textViewLanguageName);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            Language lang = list.get(position);
            viewHolder.textTitle.setText(lang.getLocalize());
            // Background image is looked up by name: lang_bg_<language code>
            String name = "lang_bg_" + lang.getLang();
            // For a language code of "fr" this looks up drawable "lang_bg_fr" in the app's
            // package; getIdentifier returns 0 when no such drawable exists.
            int imageResource = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
            viewHolder.imageViewThumbnail.setImageResource(imageResource);
            return view;

        }

        class ViewHolder {
            protected ImageView imageViewThumbnail;
            protected TextView textTitle;
        }
    }

}
