-- Stand-in for MGI's GXD database: the tables and columns the program queries, with a small
-- made-up sample. Loaded once per JVM by stubs/com/sybase/jdbc3/jdbc/SybDriver.java.
CREATE TABLE GXD_Structure (_Structure_key INT PRIMARY KEY, _Parent_key INT, _Stage_key INT,
    printName VARCHAR(255), edinburghKey INT);
CREATE TABLE ACC_Accession (accID VARCHAR(30), prefixPart VARCHAR(20), _Object_key INT,
    _MGIType_key INT, _LogicalDB_key INT, preferred INT);
CREATE TABLE GXD_Expression (_Marker_key INT, _Structure_key INT, _Genotype_key INT, expressed INT);
CREATE TABLE GXD_AlleleGenotype (_Genotype_key INT);
CREATE TABLE MRK_Mouse_View (_Marker_key INT PRIMARY KEY);

-- Theiler stages 10 and 12, each a tree under one root (_Parent_key NULL), four levels deep.
INSERT INTO GXD_Structure VALUES
    (1, NULL, 10, 'embryo', 101),
    (2, 1, 10, 'ectoderm', 102),
    (3, 1, 10, 'mesoderm', 103),
    (4, 2, 10, 'neural ectoderm', 104),
    (5, 2, 10, 'surface ectoderm', 105),
    (6, 3, 10, 'paraxial mesoderm', 106),
    (7, 3, 10, 'lateral plate mesoderm', 107),
    (8, 4, 10, 'neural plate', 108),
    (9, NULL, 12, 'embryo', 201),
    (10, 9, 12, 'ectoderm', 202),
    (11, 9, 12, 'mesoderm', 203),
    (12, 10, 12, 'neural tube', 204),
    (13, 10, 12, 'surface ectoderm', 205),
    (14, 11, 12, 'somite', 206),
    (15, 11, 12, 'heart', 207),
    (16, 12, 12, 'future brain', 208);

-- Every other stage t from 1 to 26, the r-th of them: embryo > ectoderm > neural ectoderm and
-- embryo > mesoderm, structure keys 13 + 4r to 16 + 4r (17 to 112), Edinburgh keys 1000t + 1 to 4.
INSERT INTO GXD_Structure SELECT 13 + 4 * r + i.X,
    CASE i.X WHEN 0 THEN NULL WHEN 3 THEN 14 + 4 * r ELSE 13 + 4 * r END, t,
    CASE i.X WHEN 0 THEN 'embryo' WHEN 1 THEN 'ectoderm' WHEN 2 THEN 'mesoderm' ELSE 'neural ectoderm' END,
    1000 * t + 1 + i.X
    FROM (SELECT X t, ROW_NUMBER() OVER (ORDER BY X) r FROM SYSTEM_RANGE(1, 26) WHERE X NOT IN (10, 12)),
    SYSTEM_RANGE(0, 3) i;

-- 300 markers, each with a preferred MGI ID; every tenth also has a non-preferred one.
INSERT INTO MRK_Mouse_View SELECT X FROM SYSTEM_RANGE(1, 300);
INSERT INTO ACC_Accession SELECT 'MGI:' || CAST(1000000 + X AS VARCHAR), 'MGI:', X, 2, 1, 1
    FROM SYSTEM_RANGE(1, 300);
INSERT INTO ACC_Accession SELECT 'MGI:' || CAST(9000000 + X AS VARCHAR), 'MGI:', X, 2, 1, 0
    FROM SYSTEM_RANGE(10, 300, 10);

-- Marker m is expressed in structure s when m is a multiple of s + 5, so sets overlap in part.
-- Rows with remainder 1 are not expressed; rows with remainder 2 have a mutant genotype.
INSERT INTO GXD_AlleleGenotype VALUES (2);
INSERT INTO GXD_Expression SELECT m, s, CASE r WHEN 2 THEN 2 ELSE 1 END, CASE r WHEN 1 THEN 0 ELSE 1 END
    FROM (SELECT m.X m, s._Structure_key s, MOD(m.X, s._Structure_key + 5) r
        FROM SYSTEM_RANGE(1, 300) m, GXD_Structure s) WHERE r < 3;

CREATE USER dbuser PASSWORD 'PASSWORD';
GRANT SELECT ON SCHEMA PUBLIC TO dbuser;
