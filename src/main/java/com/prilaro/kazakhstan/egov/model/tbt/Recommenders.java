/*
 * Wraps the array of recommender groups and hands it back unchanged from GetList.
 */
package com.prilaro.kazakhstan.egov.model.tbt;

public class Recommenders {
    public RecommenderList[] recommenderList;
    
    Recommenders() {
        
    }
    
    public RecommenderList[] GetList() {
        return recommenderList;
    }
}
