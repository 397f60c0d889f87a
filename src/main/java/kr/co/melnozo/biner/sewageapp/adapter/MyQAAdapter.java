/*
 * Backs a list of question rows. addItem builds MyQAItem objects into an in-memory list, and
 * getView shows each row's type name, title, answer status and question date. The answer status
 * comes from the answer date, not from the answer text. The type code, question, answer and answer
 * date are stored for later use through getItem.
 */
package kr.co.melnozo.biner.sewageapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.melnozo.biner.sewageapp.R;

public class MyQAAdapter extends BaseAdapter {
    private final ArrayList<MyQAItem> mItems = new ArrayList<>();

    @Override
    public int getCount() {
        return mItems.size();
    }

    public void clearItem() {
        mItems.clear();
    }

    @Override
    public MyQAItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Context context = parent.getContext();

        // Inflates only without a recycled row. All four text views are set on every bind.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.fragment_myqa_listview, parent, false);
        }

        TextView tv_qaType = (TextView) convertView.findViewById(R.id.tv_qaType);
        TextView tv_qaTitle = (TextView) convertView.findViewById(R.id.tv_qaTitle);
        TextView tv_answerGubun = (TextView) convertView.findViewById(R.id.tv_answerGubun);
        TextView tv_qaDT = (TextView) convertView.findViewById(R.id.tv_qaDT);

        MyQAItem item = getItem(position);

        tv_qaType.setText(item.getQATypeName());
        tv_qaTitle.setText(item.getQATitle());
        tv_answerGubun.setText(item.getAnswerGubun());
        tv_qaDT.setText(item.getQADT());

        return convertView;
    }

    /**
     * answerDT must not be null, because setAnswerGubun calls equals on it before any empty check.
     */
    public void addItem(String id, String type, String type_name, String title, String question, String dt, String answer, String answerDT){
        MyQAItem item = new MyQAItem();
        item.setID(id);
        item.setQAType(type);
        item.setQATypeName(type_name);
        item.setQATitle(title);
        item.setAnswer(answer);
        item.setQuestion(question);
        item.setQADT(dt);
        item.setAnswerDT(answerDT);
        // answerDT is passed a second time so the item derives its answered or unanswered label
        // from it.
        item.setAnswerGubun(answerDT);

        mItems.add(item);
    }
}
