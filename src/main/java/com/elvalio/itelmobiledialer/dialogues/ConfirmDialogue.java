/*
 * Reads the action and the phone list from the starting intent, titles the window with the list's
 * first entry and lists the rest. A tap returns the tapped number with the action echoed back, so
 * the caller can tell which request the pick answers.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

import java.util.List;

/**
 * Lets the user pick one of a contact's numbers. Extras: "Action", and "ListOfNumbers", a
 * Bundle whose "PhoneList" is [name, number, number, ...]. The result carries "Return Action"
 * (the Action given) and "NumberPicked".
 */
public class ConfirmDialogue extends Activity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_dialogue);
        final String action = getIntent().getStringExtra("Action");
        final List<String> phones = (List<String>) getIntent().getBundleExtra("ListOfNumbers")
                .getSerializable("PhoneList");
        // Entry 0 is the name, so it becomes the title and never appears among the rows.
        setTitle(phones.get(0));
        ListView list = (ListView) findViewById(R.id.number_list);
        // The rows are a view of entries 1 onward, which puts every row one place before its entry
        // in phones.
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                phones.subList(1, phones.size())));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent();
                result.putExtra("Return Action", action);
                // Adding one undoes that shift: with [Ann, 111, 222], tapping row 1 returns 222.
                result.putExtra("NumberPicked", phones.get(position + 1));
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }
}
