package com.mc.entity;

import java.sql.Connection;

import lombok.Data;

@Data
public class KeepConnection {
    private Connection connection;
    private String dbType;
    // epoch ms of the last use
    private long execTime;
    // 0 idle, 1 executing, 2 keep-alive probe
    private int state;
}
