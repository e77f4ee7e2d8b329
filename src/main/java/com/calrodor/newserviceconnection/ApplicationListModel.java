/*
 * Holds one row's application number, consumer number and sub-division; subModel has no getter and
 * the adapter reads it as a package-level field.
 */
package com.calrodor.newserviceconnection;

public class ApplicationListModel {

    String applNoModel, consNoModel, subModel;

    public String getApplNoModel() {
        return applNoModel;
    }

    public void setApplNoModel(String applNoModel) {
        this.applNoModel = applNoModel;
    }

    public String getConsNoModel() {
        return consNoModel;
    }

    public void setConsNoModel(String consNoModel) {
        this.consNoModel = consNoModel;
    }

    /**
     * Values are stored as given; ApplicationList builds one instance per index of its parallel
     * lists.
     */
    public ApplicationListModel(String applNoModel, String consNoModel, String subModel) {
        this.applNoModel = applNoModel;
        this.consNoModel = consNoModel;
        this.subModel = subModel;
    }
}
