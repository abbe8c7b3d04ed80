/*
 * Declares no methods, so implementing it adds no obligations.
 */
package com.lorvetec.common.excel.view;

public interface IExcelListen {
}
