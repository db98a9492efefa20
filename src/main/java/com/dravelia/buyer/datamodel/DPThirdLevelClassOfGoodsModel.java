/*
 * Mutable holder for a goods class's id, name, description and icon URL strings, each with a
 * getter and setter and no validation.
 */
package com.dravelia.buyer.datamodel;

public class DPThirdLevelClassOfGoodsModel
{
    private String classId;//类别Id
    private String className;//类名
    private String classDescription;
    private String classIconURL;

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    /**
     * Leaves all four fields null.
     */
    public DPThirdLevelClassOfGoodsModel()
    {
    }
    /**
     * Sets the name, description and icon URL only; classId stays null until setClassId is called.
     */
    public DPThirdLevelClassOfGoodsModel(String className, String classDescription, String classIconURL)
    {
        this.className = className;
        this.classDescription = classDescription;
        this.classIconURL = classIconURL;
    }

    public String getClassName()
    {
        return className;
    }

    public void setClassName(String className)
    {
        this.className = className;
    }

    public String getClassDescription()
    {
        return classDescription;
    }

    public void setClassDescription(String classDescription)
    {
        this.classDescription = classDescription;
    }

    public String getClassIconURL()
    {
        return classIconURL;
    }

    public void setClassIconURL(String classIconURL)
    {
        this.classIconURL = classIconURL;
    }


}
