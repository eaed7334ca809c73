/*
 * Binds the answers of one Question to list rows, each a MyCheckBox next to the answer text, with
 * marked holding the single chosen row. setQuestion resets marked to row 0 and scans for the first
 * true answer to set correct. checkAnswer then switches the adapter into reveal mode and compares
 * the two indices. Row clicks, setQuestion and checkAnswer all call notifyDataSetChanged, so
 * getView redraws every row from marked, correct and showCorrect rather than from the checkbox's
 * own state.
 */
package hu.jalmetra.EContentViewer.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.MyCheckBox;
import hu.jalmetra.EContentViewer.db.Bean.Answer;
import hu.jalmetra.EContentViewer.db.Bean.Question;
import hu.jalmetra.EContentViewerLib.R;

/**
 * Shows the answers of one question as single-choice rows. marked is the index of the chosen row
 * and correct is the index of the first answer flagged true (-1 when none is).
 */
public class QuizAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private Question question;
    private int marked;
    private int correct;

    /**
     * False while rows can still be chosen; checkAnswer sets it and only setQuestion clears it
     * again.
     */
    private boolean showCorrect = false;

    public QuizAdapter(Context context, Question question) {
        super();
        this.context = context;
        this.question = question;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setQuestion(question);
    }

    public boolean getShowCorrect() {
        return showCorrect;
    }

    public void setQuestion(Question question) {
        this.question = question;
        this.showCorrect = false;
        // The first answer starts chosen, so checkAnswer with no click compares index 0 to
        // correct.
        this.marked = 0;
        this.correct = -1;
        // Stops at the first true answer: with answers [false, true, true] correct is 1, so
        // choosing row 2 returns false. With no true answer correct stays -1, which marked (always
        // a row position) can never equal.
        for (int i = 0;i<question.getAnswers().size();i++) {
            Answer answer = question.getAnswers().get(i);
            if (answer.isTrue()) {
                correct = i;
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Sets showCorrect and redraws on both outcomes, so rows show the result; the returned flag is
     * simply marked == correct.
     */
    public boolean checkAnswer(){
        boolean result = false;
        showCorrect = true;
        if (marked == correct) {
            result = true;
            //success
            notifyDataSetChanged();
        } else {
            //wrong
            notifyDataSetChanged();
            result = false;
        }
        return result;
    }

    @Override
    public int getCount() {
        return question.getAnswers().size();
    }

    @Override
    public Answer getItem(int arg0) {
        return question.getAnswers().get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final Answer answer = getItem(position);

        final ViewHolder holder;

        // New rows inflate row_answer and keep their views in a ViewHolder on the tag; recycled
        // rows reuse it, so both branches below set checked state, drawable and listener
        // explicitly or a row would keep the look of the answer it showed before.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_answer, null);
            holder =  new ViewHolder();
            holder.rb = (MyCheckBox) convertView.findViewById(R.id.rb);
            holder.tv = (TextView) convertView.findViewById(R.id.tv_answer);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.rb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                marked = position;
                notifyDataSetChanged();
            }
        });
        // Reveal mode: every true answer is checked in green, the chosen wrong row is checked in
        // red, and the rest are blue and unchecked. Example: correct=1, marked=2 gives row 1
        // green, row 2 red, row 0 blue.
        if(showCorrect){
            if (answer.isTrue()) {
                holder.rb.setChecked(true);
                holder.rb.setDrawable(R.drawable.radio_green, R.drawable.radio_off);
            } else {
                holder.rb.setChecked(position == marked);
                holder.rb.setDrawable(R.drawable.radio_blue, R.drawable.radio_off);
                if (position == marked) {
                    holder.rb.setDrawable(R.drawable.radio_red, R.drawable.radio_off);
                }
            }
            // Removing the listener freezes the choice once the answer has been checked.
            holder.rb.setOnClickListener(null);

        } else {
            // Selection mode: only the marked row is checked; a click moves marked to that row and
            // redraws, which gives single-choice behaviour.
            holder.rb.setDrawable(R.drawable.radio_blue, R.drawable.radio_off);

            if (position == marked) {
                holder.rb.setChecked(true);
            } else {
                holder.rb.setChecked(false);
            }
            holder.rb.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    marked = position;
                    notifyDataSetChanged();
                }
            });
        }
        holder.tv.setText(answer.getText());
        return convertView;
    }

    private class ViewHolder {
        MyCheckBox rb;
        TextView tv;
    }
}
