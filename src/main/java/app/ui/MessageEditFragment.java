/*
 * Edits an optional text message. A checkbox shows or hides the text field, and Done hands the
 * text and a key to the host activity, which must implement MessageTextInputListener. onCreateView
 * reads the title, the initial text and the key from the arguments. onViewCreated fills the views
 * from them and attaches the checkbox listener only after the initial state is set.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.format.StringUtils;

public class MessageEditFragment extends BaseFragment {
    private String title;
    private String initialText;
    private String tagKey;
    private MessageTextInputListener listener;

    private TextView titleView;
    private EditText input;
    private CheckBox checkBox;

    /**
     * Hiding the field also clears it. submit reads the text whether or not the field is visible,
     * so an unchecked box submits an empty string.
     */
    private void setInputVisible(boolean visible) {
        if (visible) {
            input.setVisibility(View.VISIBLE);
            input.requestFocus();
        } else {
            input.setVisibility(View.GONE);
            input.setText("");
        }
    }

    /**
     * Fails fast with a RuntimeException when the host does not implement the callback, so submit
     * never runs without a listener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MessageTextInputListener) {
            listener = (MessageTextInputListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement MessageTextInputListener");
        }
    }

    /**
     * tagKey tells the listener which message the text belongs to. The keyboard is hidden before
     * the screen is left.
     */
    public void submit() {
        listener.submitMessage(input.getText().toString(), tagKey);
        hideKeyboard();
        navigateBack();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(com.dorsanex.MenuResources.menu_done, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments are read here, before the view exists, so onViewCreated can use them.
        title = getTitleArg();
        initialText = getInitialTextArg();
        tagKey = getKeyArg();
        final View fragmentView = inflater.inflate(com.dorsanex.LayoutIds.fragment_message_edit, container, false);
        setHasOptionsMenu(true);
        rootView = fragmentView;
        return fragmentView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == com.dorsanex.IdResources.action_done) {
            submit();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(com.dorsanex.IdResources.background_layout).setBackgroundColor(getResources().getColor(com.dorsanex.ColorResources.screen_background));

        titleView = (TextView) view.findViewById(com.dorsanex.IdResources.message_title);
        input = (EditText) view.findViewById(com.dorsanex.IdResources.message_input);
        checkBox = (CheckBox) view.findViewById(com.dorsanex.IdResources.message_checkbox);
        titleView.setText(StringUtils.quote(title));
        String text = initialText;
        // Non-blank initial text starts with the box checked and the field shown. This path does
        // not request focus, unlike setInputVisible.
        if (!StringUtils.isBlank(text)) {
            input.setText(text);
            checkBox.setChecked(true);
            input.setVisibility(View.VISIBLE);
        } else {
            input.setText("");
            checkBox.setChecked(false);
            input.setVisibility(View.GONE);
        }

        Toolbar toolbar = (Toolbar) view.findViewById(com.dorsanex.IdResources.toolbar);
        toolbar.setTitle(com.dorsanex.AppStrings.message);
        getBaseActivity().setSupportActionBar(toolbar);
        getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Attached after the initial setChecked call, so setting up the view neither requests
        // focus nor clears the prefilled text.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setInputVisible(isChecked);
            }
        });
    }

}
