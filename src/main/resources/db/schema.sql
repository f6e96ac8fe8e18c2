-- Master database (SQLite). Run at every start; times *_time are epoch milliseconds, *_timestamp are dates.

CREATE TABLE IF NOT EXISTS users (
    id               INTEGER PRIMARY KEY,
    name             TEXT    NOT NULL UNIQUE,
    password         TEXT,
    email            TEXT,
    role             TEXT,
    valid_state      INTEGER NOT NULL DEFAULT 1,
    real_name        TEXT,
    employee_no      TEXT,
    comment          TEXT,
    create_time      INTEGER,
    create_timestamp DATETIME,
    create_by        TEXT,
    update_time      INTEGER,
    update_timestamp DATETIME,
    update_by        TEXT
);

CREATE TABLE IF NOT EXISTS datasource (
    ds_name           TEXT NOT NULL PRIMARY KEY,
    nick_name         TEXT,
    type              TEXT NOT NULL,
    ip                TEXT,
    port              INTEGER,
    username          TEXT,
    password          TEXT,
    db_name           TEXT,
    schema_name       TEXT,
    service_name      TEXT,
    service_type      INTEGER,
    conn_string       TEXT,
    conn_path         TEXT,
    conn_pool         INTEGER,
    select_version    TEXT,
    select_jar        TEXT,
    select_class      TEXT,
    properties        TEXT,
    authenticate_type INTEGER,
    principal         TEXT,
    kerberos_path     TEXT,
    krb5_path         TEXT,
    db_version        TEXT,
    create_time       INTEGER,
    create_timestamp  DATETIME,
    create_by         TEXT,
    update_time       INTEGER,
    update_timestamp  DATETIME,
    update_by         TEXT
);

CREATE TABLE IF NOT EXISTS permission_group (
    group_id         TEXT PRIMARY KEY,
    group_name       TEXT NOT NULL UNIQUE,
    comment          TEXT,
    create_time      INTEGER,
    create_timestamp DATETIME,
    create_by        TEXT,
    update_time      INTEGER,
    update_timestamp DATETIME,
    update_by        TEXT
);

CREATE TABLE IF NOT EXISTS permission_group_user_ref (
    group_id         TEXT    NOT NULL,
    user_id          INTEGER NOT NULL,
    create_time      INTEGER,
    create_timestamp DATETIME,
    create_by        TEXT,
    update_time      INTEGER,
    update_timestamp DATETIME,
    update_by        TEXT,
    UNIQUE (group_id, user_id)
);

CREATE TABLE IF NOT EXISTS permission_group_ds_ref (
    group_id            TEXT    NOT NULL,
    ds_name             TEXT    NOT NULL,
    db_name             TEXT DEFAULT '',
    permission_type     INTEGER NOT NULL,
    permission_rule_ids TEXT,
    create_time         INTEGER,
    create_timestamp    DATETIME,
    create_by           TEXT,
    update_time         INTEGER,
    update_timestamp    DATETIME,
    update_by           TEXT,
    UNIQUE (group_id, ds_name)
);

CREATE TABLE IF NOT EXISTS permission_custom_rule (
    rule_id          TEXT PRIMARY KEY,
    rule_name        TEXT NOT NULL,
    rule_detail      TEXT,
    comment          TEXT,
    risk_level       TEXT,
    valid_time_start INTEGER,
    valid_time_end   INTEGER,
    valid_times      INTEGER,
    create_time      INTEGER,
    create_by        TEXT,
    update_time      INTEGER,
    update_by        TEXT,
    e_int1           INTEGER,
    e_int2           INTEGER,
    e_int3           INTEGER,
    e_int4           INTEGER,
    e_int5           INTEGER,
    e_varchar1       TEXT,
    e_varchar2       TEXT,
    e_varchar3       TEXT,
    e_varchar4       TEXT,
    e_varchar5       TEXT
);

CREATE TABLE IF NOT EXISTS db_type_rule_relation (
    relation_id TEXT PRIMARY KEY,
    rule_id     TEXT NOT NULL,
    db_type     TEXT NOT NULL,
    create_time INTEGER,
    create_by   TEXT,
    update_time INTEGER,
    update_by   TEXT
);

CREATE TABLE IF NOT EXISTS apply_permission (
    apply_id          TEXT PRIMARY KEY,
    ds_name           TEXT,
    db_name           TEXT,
    schema_name       TEXT,
    table_name        TEXT,
    sql_applied       TEXT,
    operation_applied TEXT,
    apply_user_id     INTEGER,
    apply_user_name   TEXT,
    permission_type   INTEGER,
    status            INTEGER NOT NULL,
    comment           TEXT,
    valid_time_start  INTEGER,
    valid_time_end    INTEGER,
    valid_times       INTEGER,
    create_time       INTEGER,
    create_by         TEXT,
    update_time       INTEGER,
    update_by         TEXT,
    e_int1            INTEGER,
    e_int2            INTEGER,
    e_int3            INTEGER,
    e_int4            INTEGER,
    e_int5            INTEGER,
    e_varchar1        TEXT,
    e_varchar2        TEXT,
    e_varchar3        TEXT,
    e_varchar4        TEXT,
    e_varchar5        TEXT
);

CREATE TABLE IF NOT EXISTS apply_rule_relation (
    relation_id TEXT PRIMARY KEY,
    apply_id    TEXT    NOT NULL,
    rule_id     TEXT    NOT NULL,
    valid       INTEGER NOT NULL DEFAULT 1,
    call_times  INTEGER NOT NULL DEFAULT 0,
    create_time INTEGER,
    create_by   TEXT,
    update_time INTEGER,
    update_by   TEXT
);

CREATE TABLE IF NOT EXISTS folder (
    folder_id        TEXT PRIMARY KEY,
    folder_name      TEXT NOT NULL,
    create_by        TEXT NOT NULL,
    create_time      INTEGER,
    create_timestamp DATETIME,
    update_by        TEXT,
    update_time      INTEGER,
    update_timestamp DATETIME,
    UNIQUE (create_by, folder_name)
);

CREATE TABLE IF NOT EXISTS folder_data_source_user_ref (
    id          INTEGER PRIMARY KEY AUTOINCREMENT,
    folder_id   TEXT NOT NULL,
    ds_name     TEXT NOT NULL,
    user_name   TEXT NOT NULL,
    user_id     INTEGER,
    create_time INTEGER,
    create_by   TEXT
);

CREATE TABLE IF NOT EXISTS execute_sql (
    id               TEXT PRIMARY KEY,
    user_id          INTEGER,
    excute_sql       TEXT,
    create_time      INTEGER NOT NULL,
    create_timestamp DATETIME,
    execute_state    INTEGER,
    execute_time     INTEGER,
    ds_name          TEXT,
    db_name          TEXT,
    schema_name      TEXT,
    tables_name      TEXT,
    operate_status   INTEGER,
    ip               TEXT,
    error_log        TEXT,
    error_code       INTEGER,
    operate_type     TEXT
);

CREATE TABLE IF NOT EXISTS record_data_export (
    id                TEXT PRIMARY KEY,
    ds_name           TEXT,
    db_name           TEXT,
    schema_name       TEXT,
    sql_string        TEXT,
    start_time        INTEGER,
    start_timestamp   DATETIME,
    sql_execute_time  INTEGER,
    response_time     INTEGER,
    row_num           INTEGER,
    execute_status    INTEGER,
    user_id           INTEGER,
    file_name         TEXT,
    file_format       TEXT,
    file_coding       TEXT,
    export_properties TEXT,
    export_type       TEXT,
    ip                TEXT,
    error_log         TEXT,
    error_code        INTEGER,
    e_int1            INTEGER,
    e_varchar1        TEXT
);

CREATE TABLE IF NOT EXISTS sql_script (
    id           INTEGER PRIMARY KEY AUTOINCREMENT,
    user_id      INTEGER,
    ds_name      TEXT,
    db_name      TEXT,
    schema_name  TEXT,
    file_name    TEXT,
    query_string TEXT,
    create_time  INTEGER
);

CREATE TABLE IF NOT EXISTS system_config (
    name             TEXT NOT NULL PRIMARY KEY,
    id               INTEGER,
    value            TEXT,
    create_by        TEXT,
    create_time      INTEGER,
    create_timestamp DATETIME,
    update_by        TEXT,
    update_time      INTEGER,
    update_timestamp DATETIME
);

CREATE TABLE IF NOT EXISTS audit_log (
    id               INTEGER PRIMARY KEY AUTOINCREMENT,
    user_id          INTEGER,
    user_name        TEXT,
    operator_ip      TEXT,
    browser_name     TEXT,
    event_type       TEXT,
    event_desc       TEXT,
    operator_status  INTEGER,
    fail_reason      TEXT,
    comment          TEXT,
    create_time      INTEGER,
    create_timestamp DATETIME
);

CREATE TABLE IF NOT EXISTS code_template (
    id               INTEGER PRIMARY KEY AUTOINCREMENT,
    name             TEXT,
    content          TEXT,
    description      TEXT,
    db_type          TEXT,
    create_time      INTEGER,
    create_timestamp DATETIME,
    create_by        TEXT,
    update_time      INTEGER,
    update_timestamp DATETIME,
    update_by        TEXT,
    e_int1           INTEGER,
    e_int2           INTEGER,
    e_varchar1       TEXT,
    e_varchar2       TEXT
);
