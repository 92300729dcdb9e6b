/*
 * Shows a list of questions in a RecyclerView, one row per Question. Each bound row fills its text
 * views from the question at that position. The answer area appears only when the question has an
 * answer.
 */
package com.dallarel.designtown.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dallarel.designtown.R
import com.dallarel.designtown.model.Question

class QuestionSecAdapter(private val mContext: Context, private val mQuestionList: ArrayList<Question>) : RecyclerView.Adapter<QuestionSecAdapter.MyHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_question_sec, parent, false)
        return MyHolder(view)
    }

    override fun getItemCount(): Int = mQuestionList.size

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val question = mQuestionList[position]
        holder.setContent(question)
    }

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each holder looks these views up once and reuses them on every bind. The !! calls in
         * setContent assume the layout has all four ids.
         */
        var tvQuestion: TextView? = itemView.findViewById(R.id.item_question_tv_question)
        var tvCreateTime: TextView? = itemView.findViewById(R.id.item_question_tv_create_time)
        var llAnswer: View? = itemView.findViewById(R.id.item_question_ll_answer)
        var tvAnswer: TextView? = itemView.findViewById(R.id.item_question_tv_answer)

        fun setContent(item: Question) {
            tvQuestion!!.text = item.question
            // The creation time is shown after a fixed label prefix.
            tvCreateTime!!.text = "提问时间：" + item.createTime
            // TextUtils.isEmpty is true for null and for "", so a missing answer hides the whole
            // answer block rather than showing an empty row.
            llAnswer!!.visibility = if (TextUtils.isEmpty(item.answer)) View.GONE else View.VISIBLE
            tvAnswer!!.text = item.answer
        }
    }
}
