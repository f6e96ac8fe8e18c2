/*
 * Empty class that declares no fields or methods of its own.
 */
package com.mc.entity.dto;

public class ApprovalFlowDto {
}
