/*
 * Lays programs out in rows of columns cells, building each row as a new horizontal LinearLayout
 * of equally weighted text cells. A program marked as the previous-entry shows a fixed label and,
 * when enabled, opens ProgramsActivity on tap.
 */
package com.neusoft.neuchild.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.activity.ProgramsActivity;
import com.neusoft.neuchild.data.Program;

import java.util.List;

/**
 * 闯关页列表：每行 columns 个节目；最后一项为往期入口，点击打开全部节目
 */
public class ProgramAdapter extends BaseAdapter {
    private final List<Program> programs;
    private final int columns;
    private final boolean editMode;
    private final List<Program> previousPrograms;

    public ProgramAdapter(List<Program> programs, int columns, boolean editMode, List<Program> previousPrograms) {
        this.programs = programs;
        this.columns = columns;
        this.editMode = editMode;
        this.previousPrograms = previousPrograms;
    }

    @Override
    public int getCount() {
        // Ceiling division: 7 programs in 3 columns give (7+2)/3 = 3 rows.
        return (programs.size() + columns - 1) / columns;
    }

    @Override
    public Object getItem(int position) {
        // Returns the row's programs as a subList view; the last row may be short, e.g. row 2 of 7
        // programs in 3 columns holds only index 6.
        return programs.subList(position * columns, Math.min(programs.size(), (position + 1) * columns));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not used, so each call builds a new row.
        LinearLayout row = new LinearLayout(parent.getContext());
        for (int i = position * columns; i < Math.min(programs.size(), (position + 1) * columns); i++) {
            Program program = programs.get(i);
            TextView cell = new TextView(parent.getContext());
            cell.setPadding(16, 16, 16, 16);
            if (program.isPreviousEnter()) {
                cell.setText(R.string.program_previous);
                // Enabled only when earlier programs exist and edit mode is off; a disabled cell
                // does not deliver the click.
                cell.setEnabled(program.hasPrevious() && !editMode);
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.getContext().startActivity(new Intent(v.getContext(), ProgramsActivity.class));
                    }
                });
            } else {
                cell.setText(program.getTitle());
            }
            // Width 0 with weight 1 splits the row evenly among the cells it holds.
            row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        return row;
    }
}
