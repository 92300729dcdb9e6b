/*
 * Shows questions as rows with the question text, the time it was asked, and the answer only when
 * one exists. Each row reads its item straight from the list given to the adapter at that
 * position, so changes to the list show up only after the owner notifies the adapter.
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

class QuestionAdapter(private val mContext: Context, private val mQuestionList:ArrayList<Question>) : RecyclerView.Adapter<QuestionAdapter.MyHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(mContext)
            .inflate(R.layout.item_question, parent, false)
        return MyHolder(view)
    }

    override fun getItemCount(): Int {
        return mQuestionList.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val item = mQuestionList[position]
        holder.setContent(item)
    }
    
    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvQuestion: TextView? = itemView.findViewById(R.id.item_question_tv_question)
        var tvCreateTime: TextView? = itemView.findViewById(R.id.item_question_tv_create_time)
        var llAnswer: View? = itemView.findViewById(R.id.item_question_ll_answer)
        var tvAnswer: TextView? = itemView.findViewById(R.id.item_question_tv_answer)

        fun setContent(item:Question){
            tvQuestion!!.text=item.question
            // The time string is shown after a fixed label meaning question time and gets no
            // formatting of its own.
            tvCreateTime!!.text="提问时间："+item.createTime
            // A null or empty answer hides the answer block. The answer text is still set, so the
            // hidden block never keeps the answer from a recycled row.
            llAnswer!!.visibility=if(TextUtils.isEmpty(item.answer)) View.GONE else View.VISIBLE
            tvAnswer!!.text=item.answer
        }
    }
}
