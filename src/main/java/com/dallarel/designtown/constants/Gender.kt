/*
 * Pairs gender labels with integer codes, 1 for male and 0 for female.
 */
package com.dallarel.designtown.constants

enum class Gender(var gender:String,var value:Int) {
    MALE("男",1),
    FEMALE("女",0);

    companion object{
        fun getGenderByValue(value:Int):Gender{
            for (gender in values()){
                if (gender.value == value){
                    return gender
                }
            }
            // Unmatched codes, such as 2 or -1, fall back to MALE rather than null.
            return MALE
        }
    }
}
