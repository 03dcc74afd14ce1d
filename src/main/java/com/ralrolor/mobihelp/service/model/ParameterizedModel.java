package com.ralrolor.mobihelp.service.model;

/**
 * A model whose fields become the parameters of a list fetch.
 */
public interface ParameterizedModel extends SerializableModel {
}
