package com.taltevel.helper.model;

public class CloseAccountParams {
}
