/*
 * Lists the notes read from NotebookDao and hands taps to NotebookDetailActivity. The adapter and
 * the tap listener share the notes field. onResume refills that field from the database each time;
 * on the first resume it also sets up the RecyclerView, adapter and listener, and afterwards it
 * only notifies the adapter. The add button opens the detail screen with "isNull" true, and a list
 * tap sends the note's id, date and content.
 */
package com.callezo.fta.module.left.tools.notebook;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.callezo.fta.R;
import com.callezo.fta.database.NotebookDao;
import com.callezo.library.module.BaseActivity;
import com.callezo.library.widget.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 记事本: the notes, newest first; a tap opens one for editing, the add button a new one.
 */
public class NotebookActivity extends BaseActivity {

    @BindView(R.id.rv_notebook)
    RecyclerView rvNotebook;

    /**
     * Cleared and refilled in place, never replaced, since the adapter and the listener read this
     * same list.
     */
    private final List<Notebook> notebooks = new ArrayList<>();
    /**
     * Null until the first onResume; once set, it marks the list as already wired.
     */
    private NotebookAdapter nAdapter;

    @OnClick({R.id.iv_left, R.id.iv_right})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_right:
                Intent intent = new Intent(this, NotebookDetailActivity.class);
                // A new note gets only the "isNull" flag, with no id, date or content.
                intent.putExtra("isNull", true);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notebook;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // reloaded on every return, so added, edited and deleted notes show at once
        notebooks.clear();
        // A new DAO per resume; queryNotebooks opens and closes the database itself.
        notebooks.addAll(new NotebookDao(getApplicationContext()).queryNotebooks());
        if (nAdapter == null) {
            nAdapter = new NotebookAdapter();
            rvNotebook.setLayoutManager(new LinearLayoutManager(context));
            rvNotebook.setAdapter(nAdapter);
            rvNotebook.addOnItemTouchListener(new RecyclerItemClickListener(context, rvNotebook,
                    new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // position follows the list order, which is newest first as queried.
                            Notebook notebook = notebooks.get(position);
                            Intent intent = new Intent(context, NotebookDetailActivity.class);
                            // Put as an int extra, so the receiver has to read it with
                            // getIntExtra.
                            intent.putExtra("id", (int) notebook.id);
                            intent.putExtra("date", notebook.date);
                            intent.putExtra("content", notebook.content);
                            startActivity(intent);
                        }

                        @Override
                        public void onLongItemClick(View view, int position) {

                        }
                    }));
        } else {
            // Later resumes only redraw, because adding the touch listener again would handle each
            // tap twice.
            nAdapter.notifyDataSetChanged();
        }
    }

    private class NotebookAdapter extends RecyclerView.Adapter<NotebookAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_notebook, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.tvContent.setText(notebooks.get(position).content);
            holder.tvDate.setText(notebooks.get(position).date);
        }

        @Override
        public int getItemCount() {
            return notebooks.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvContent;
            TextView tvDate;

            ViewHolder(View itemView) {
                super(itemView);
                tvContent = (TextView) itemView.findViewById(R.id.tv_content);
                tvDate = (TextView) itemView.findViewById(R.id.tv_date);
            }
        }
    }
}
