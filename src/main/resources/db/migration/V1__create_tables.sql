-- Tables of the JPA entities (names as Hibernate's CamelCaseToUnderscoresNamingStrategy makes them)
CREATE TABLE IF NOT EXISTS dbplayer (
    id integer NOT NULL PRIMARY KEY,
    name varchar(255),
    points integer NOT NULL DEFAULT 0,
    is_active boolean NOT NULL DEFAULT 1,
    is_game_over boolean NOT NULL DEFAULT 0,
    image_internaluuid varchar(255),
    is_male boolean NOT NULL DEFAULT 1,
    update_timestamp bigint NOT NULL DEFAULT 0,
    gender varchar(255)
);

CREATE TABLE IF NOT EXISTS dbsettings (
    key varchar(255) NOT NULL PRIMARY KEY,
    value varchar(255)
);

CREATE TABLE IF NOT EXISTS dbeditor_modification (
    id varchar(255) NOT NULL PRIMARY KEY,
    x float NOT NULL,
    y float NOT NULL,
    z float NOT NULL
);

CREATE TABLE IF NOT EXISTS dbimage_converter (
    id integer PRIMARY KEY AUTOINCREMENT,
    image_id varchar(255),
    position integer NOT NULL,
    converter varchar(255)
);

CREATE TABLE IF NOT EXISTS dbanimation (
    id integer PRIMARY KEY AUTOINCREMENT,
    layer_id varchar(255),
    position integer NOT NULL,
    animation varchar(255)
);

CREATE TABLE IF NOT EXISTS dbbinary_object (
    id integer PRIMARY KEY AUTOINCREMENT,
    internaluuid varchar(255),
    file_name varchar(255),
    mine_type varchar(255),
    width integer NOT NULL,
    height integer NOT NULL,
    bytes blob
);

CREATE TABLE IF NOT EXISTS dbtemp_object (
    id integer PRIMARY KEY AUTOINCREMENT,
    uuid varchar(255)
);

CREATE TABLE IF NOT EXISTS dblayer (
    dtype varchar(31) NOT NULL,
    id varchar(255) NOT NULL PRIMARY KEY,
    name varchar(255),
    layer_type varchar(255),
    position integer NOT NULL,
    scale float NOT NULL,
    translatex float NOT NULL,
    translatey float NOT NULL,
    rotate float NOT NULL,
    text varchar(255),
    parent_id varchar(255),
    program_id varchar(255),
    key varchar(255),
    following_id varchar(255),
    background varchar(255),
    background_color varchar(255),
    program_type varchar(255),
    src varchar(255),
    speed float NOT NULL,
    is_loop boolean NOT NULL,
    is_ignore_presentation boolean NOT NULL,
    valid_from bigint,
    valid_to bigint,
    is_use_validity boolean
);

-- The 14 players, as DatabaseBackupService.clearDatabase resets them
INSERT INTO dbplayer (id, name, points, is_active, is_game_over, image_internaluuid, is_male, update_timestamp, gender)
VALUES (1, 'Player1', 0, 1, 0, '', 1, 0, 'VARIOUS'),
       (2, 'Player2', 0, 1, 0, '', 1, 0, 'VARIOUS'),
       (3, 'Player3', 0, 1, 0, '', 1, 0, 'VARIOUS'),
       (4, 'Player4', 0, 1, 0, '', 1, 0, 'VARIOUS'),
       (5, 'Player5', 0, 1, 0, '', 1, 0, 'VARIOUS'),
       (6, 'Player6', 0, 1, 0, '', 1, 0, 'VARIOUS'),
       (7, 'Player7', 0, 1, 0, '', 1, 0, 'VARIOUS'),
       (8, 'Player8', 0, 1, 0, '', 1, 0, 'VARIOUS'),
       (9, 'Player9', 0, 1, 0, '', 1, 0, 'VARIOUS'),
       (10, 'Player10', 0, 1, 0, '', 1, 0, 'VARIOUS'),
       (11, 'Player11', 0, 1, 0, '', 1, 0, 'VARIOUS'),
       (12, 'Player12', 0, 1, 0, '', 1, 0, 'VARIOUS'),
       (13, 'Player13', 0, 1, 0, '', 1, 0, 'VARIOUS'),
       (14, 'Player14', 0, 1, 0, '', 1, 0, 'VARIOUS');
