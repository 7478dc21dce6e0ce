/*
 * Shows one note for adding or editing, with the mode chosen by the "isNull" boolean in the
 * launching intent. initData fills the views from the intent's "date" and "content" extras in edit
 * mode. In add mode it hides the date and delete icon instead. A save tap inserts or updates
 * through NotebookDao, and a delete tap removes the note by the intent's "id" extra. The screen
 * closes only when the DAO call reports success, or at once when the text is empty.
 */
package com.callezo.fta.module.left.tools.notebook;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.callezo.fta.R;
import com.callezo.fta.database.NotebookDao;

/*
    类名：NotebookDetailActivity
    功能：笔记本内容页面
 */

public class NotebookDetailActivity extends Activity
{
	private TextView tv_date;
	private EditText et_content;
	private ImageView iv_ashcan;

	/**
	 * True means add mode: set once in initData and read on every save tap.
	 */
	private boolean isNull;

	private View.OnClickListener cl = new View.OnClickListener()
	{
		// These hold only the objects from the most recent tap; each tap builds a fresh DAO and
		// note.
		private NotebookDao notebookDao;
		private Notebook notebook;
		private String temp;

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.iv_back:
					//返回按钮
					finish();
					break;

				case R.id.tv_right:
					//添加与更改笔记本内容
					if (isNull)
					{
						//添加
						temp = et_content.getText().toString();
						// An empty note is never inserted; the screen just closes.
						if ("".equals(temp))
						{
							finish();
							return;
						}

						notebook = new Notebook();
						notebook.content = et_content.getText().toString();
						notebookDao = new NotebookDao(getApplicationContext());
						// On a false result the screen stays open with the typed text, so the user
						// can retry.
						if (notebookDao.insertNotebook(notebook))
							finish();
					} else
					{
						//更新
						temp = et_content.getText().toString();
						// In edit mode, clearing the text and saving leaves the stored note as it
						// was instead of blanking it.
						if ("".equals(temp))
						{
							finish();
							return;
						}
						notebook = new Notebook();
						// The id comes from the launching intent; -1 is used when no "id" extra
						// was passed.
						notebook.id = getIntent().getIntExtra("id", -1);
						notebook.content = temp;
						notebookDao = new NotebookDao(getApplicationContext());
						if (notebookDao.updateNotebook(notebook))
							finish();
					}
					break;

				case R.id.iv_ashcan:
					//删除笔记本
					notebookDao = new NotebookDao(getApplicationContext());
					// This tap can only occur in edit mode, since initData attaches this listener
					// to the icon only when isNull is false.
					if (notebookDao.deleteNotebook(getIntent().getIntExtra("id", -1)))
						finish();
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notebook_detail);
		initView();
		// initData runs after initView because it writes to the views that initView looks up.
		initData();
	}

	//初始化View
	private void initView()
	{
		findViewById(R.id.iv_back).setOnClickListener(cl);
		findViewById(R.id.tv_right).setOnClickListener(cl);
		tv_date = (TextView) findViewById(R.id.tv_date);
		et_content = (EditText) findViewById(R.id.et_content);
		iv_ashcan = (ImageView) findViewById(R.id.iv_ashcan);
	}

	//初始化数据
	private void initData()
	{
		// A missing extra defaults to false, so the screen opens in edit mode.
		isNull = getIntent().getBooleanExtra("isNull", false);
		if (isNull)
		{
			//空
			tv_date.setVisibility(View.GONE);
			iv_ashcan.setVisibility(View.GONE);
		} else
		{
			//非空
			tv_date.setText(getIntent().getStringExtra("date"));
			et_content.setText(getIntent().getStringExtra("content"));
			iv_ashcan.setOnClickListener(cl);
		}
	}
}
